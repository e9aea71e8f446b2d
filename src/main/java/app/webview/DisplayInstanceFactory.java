/*
 * Builds the WebViewWrapper that display-related code uses, tying it to this factory. Before
 * returning, it gets the system DisplayManager from the binding's context. Listeners held in a
 * working list are unregistered from that manager and registered again through a
 * DisplayListenerAdapter of kind 0, which passes display events on to that list.
 */
package app.webview;

import android.content.Context;
import android.hardware.display.DisplayManager;

import java.util.ArrayList;

public final class DisplayInstanceFactory extends InstanceCreator {
    public DisplayInstanceFactory(PluginBinding binding) {
        super(binding);
    }

    @Override
    public final WebViewWrapper createDisplayInstance() {
        // Looks up the display service through the context kept by the plugin binding passed to
        // the constructor.
        DisplayManager systemService = (DisplayManager) this.binding.context.getSystemService(Context.DISPLAY_SERVICE);

        ArrayList list = new ArrayList();
        // Passing this factory makes it the wrapper's creator, which ScrollChangedNotifier later
        // reads to reach the binding.
        WebViewWrapper wrapper = new WebViewWrapper(this);
        ArrayList list1 = new ArrayList<>();
        list1.removeAll(list);
        if (!list1.isEmpty()) {
            for (DisplayManager.DisplayListener listener : (ArrayList<DisplayManager.DisplayListener>) list1) {
                systemService.unregisterDisplayListener(listener);
                // Kind 0 makes the adapter pass added, changed and removed events on to every
                // listener in list1.
                systemService.registerDisplayListener(new DisplayListenerAdapter(list1, systemService, 0), null);
            }
        }
        return wrapper;
    }
}
