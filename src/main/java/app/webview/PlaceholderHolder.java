/*
 * Empty final class with only a public no-argument constructor and no state.
 */
package app.webview;

public final class PlaceholderHolder {
    public PlaceholderHolder() {
    }
}
