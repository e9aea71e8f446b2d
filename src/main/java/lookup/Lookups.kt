/*
 * Builds asset paths by prefixing a name with the flutter_assets directory.
 */
package lookup

object Lookups {
    /**
     * The path under which the app's assets hold the asset [name].
     */
    fun resolve(name: String): String = "flutter_assets/$name"
}
