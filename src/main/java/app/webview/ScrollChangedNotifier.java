/*
 * Carries one WebView scroll event to the Dart side when run. It keeps the wrapper and both the
 * new and old scroll offsets. run first checks that the binding's instance manager still holds the
 * wrapper. If it does not, run reports a missing-instance error and sends nothing. Otherwise it
 * encodes the wrapper and the four offsets and sends them on the pigeon onScrollChanged message
 * channel.
 */
package app.webview;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public final class ScrollChangedNotifier implements Runnable {
    public final WebViewWrapper instance;
    public final int scrollX;
    public final int scrollY;
    public final int oldScrollX;
    public final int oldScrollY;

    public ScrollChangedNotifier(WebViewWrapper instance, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.instance = instance;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        this.oldScrollX = oldScrollX;
        this.oldScrollY = oldScrollY;
    }

    @Override
    public final void run() {
        WebViewWrapper instance = this.instance;
        InstanceCreator creator = instance.creator;
        // The int offsets are widened to long here, and boxed as Long when encoded below.
        long scrollX = this.scrollX;
        long scrollY = this.scrollY;
        long oldScrollX = this.oldScrollX;
        long oldScrollY = this.oldScrollY;
        PipelineFunction callback = new PipelineFunction(3);

        PluginBinding binding = creator.binding;

        // A wrapper that is no longer registered cannot be identified to the Dart side, so the
        // callback stops instead of sending.
        if (!binding.instanceManager.containsInstance(instance)) {
            ErrorReporter.reportWithPath("missing-instance-error", "Callback to `WebView.onScrollChanged` failed because native instance was not in the instance manager.", "");
            return;
        }
        BinaryMessenger binaryMessenger = binding.binaryMessenger;
        // The channel uses the binding's codec, so the wrapper can be encoded along with the
        // offsets.
        MessageCodec codec = binding.getMessageCodec();
        BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.onScrollChanged", codec);

        Object parts = encoding.MessageEncoder.encode(instance, Long.valueOf(scrollX), Long.valueOf(scrollY), Long.valueOf(oldScrollX), Long.valueOf(oldScrollY));

        // The reply is handled by ReplyCallback, which wraps a kind-3 PipelineFunction whose
        // invoke returns null.
        channel.send(parts, new reply.ReplyCallback(callback, 20));
    }
}
