/*
 * Turns a call's arguments into the list form that channel messages use.
 */
package encoding

object MessageEncoder {
    /**
     * The parts as one list message, in order.
     */
    @JvmStatic
    fun encode(vararg parts: Any?): List<Any?> = parts.toList()
}
