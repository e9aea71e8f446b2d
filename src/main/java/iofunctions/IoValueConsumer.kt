/*
 * Declares a single-method consumer whose accept may throw IOException.
 */
package iofunctions

import java.io.IOException

fun interface IoValueConsumer<T> {
    @Throws(IOException::class)
    fun accept(value: T)
}
