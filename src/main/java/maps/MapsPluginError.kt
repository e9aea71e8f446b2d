/*
 * Lets maps code name the webview pigeon error type as its own.
 */
package maps

typealias MapsPluginError = app.webview.PigeonError
