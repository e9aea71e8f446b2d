/*
 * WebView API entry point built from a PluginBinding and handed directly to WebViewApiBase.
 */
package app.webview;

public final class WebViewApi extends WebViewApiBase {
    public WebViewApi(PluginBinding binding) {
        super(binding);
    }
}
