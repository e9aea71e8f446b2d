/*
 * Abstract base that stores the plugin binding it is given as the read-only registrar.
 */
package app.webview

abstract class BasePigeonApi(pigeonRegistrar: PluginBinding) {
    val registrar: PluginBinding = pigeonRegistrar
}
