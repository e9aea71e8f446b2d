/*
 * Adapts DisplayManager callbacks in one of two ways, chosen by kind. With kind 0, target must be
 * an ArrayList of DisplayListener, and each event is forwarded to every listener in it. With any
 * other kind, only change events for the default display matter: the display's refresh rate
 * updates a Flutter VsyncWaiter's frame period and the engine's FPS. Added and removed events are
 * ignored for kinds other than 0.
 */
package app.webview;

import android.hardware.display.DisplayManager;
import android.view.Display;

import java.util.ArrayList;
import java.util.Iterator;

public final class DisplayListenerAdapter implements android.hardware.display.DisplayManager.DisplayListener {
    /**
     * Fixed at construction. 0 selects list fan-out, and every other value selects refresh-rate
     * tracking.
     */
    public final int kind;
    public final Object target;
    public final DisplayManager displayManager;

    private final void dispatchAdded(int i) {
    }

    private final void dispatchRemoved(int i) {
    }

    public DisplayListenerAdapter(Object target, DisplayManager manager, int kind) {
        this.kind = kind;
        this.target = target;
        this.displayManager = manager;
    }

    @Override
    public final void onDisplayAdded(int i) {
        switch (kind) {
            case 0:
                Iterator iterator = ((ArrayList) target).iterator();
                while (iterator.hasNext()) {
                    ((DisplayManager.DisplayListener) iterator.next()).onDisplayAdded(i);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onDisplayChanged(int i) {
        switch (kind) {
            case 0:
                // Change events are dropped when getDisplay returns null for the id, so listeners
                // only hear about displays the manager still reports.
                if (displayManager.getDisplay(i) != null) {
                    Iterator iterator = ((ArrayList) target).iterator();
                    while (iterator.hasNext()) {
                        ((DisplayManager.DisplayListener) iterator.next()).onDisplayChanged(i);
                    }
                }
                return;
            default:
                // Only the default display's changes are tracked, and the rate is read from the
                // manager again instead of being cached.
                if (i == Display.DEFAULT_DISPLAY) {
                    float refreshRate = displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRefreshRate();
                    // For kinds other than 0, target must be an io.flutter.view.VsyncWaiter.
                    io.flutter.view.VsyncWaiter refreshTarget = (io.flutter.view.VsyncWaiter) this.target;
                    // Frame period in nanoseconds. At 60 Hz, 1E09 / 60 is 16666666.67, which the
                    // long cast cuts to 16666666.
                    refreshTarget.refreshPeriodNanos = (long) (1E09 / ((double) refreshRate));
                    // Passes the same rate to the engine through the waiter's JNI bridge, so both
                    // values stay in step.
                    refreshTarget.flutterJNI.setRefreshRateFPS(refreshRate);
                }
                return;
        }
    }

    @Override
    public final void onDisplayRemoved(int i) {
        switch (kind) {
            case 0:
                Iterator iterator = ((ArrayList) target).iterator();
                while (iterator.hasNext()) {
                    ((DisplayManager.DisplayListener) iterator.next()).onDisplayRemoved(i);
                }
                return;
            default:
                return;
        }
    }
}
