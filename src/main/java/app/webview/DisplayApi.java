/*
 * Final concrete subclass of DisplayApiBase that adds no members of its own.
 */
package app.webview;

public final class DisplayApi extends DisplayApiBase {}
