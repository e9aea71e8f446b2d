/*
 * Gives each thread, on its first get, a starting value chosen by the constructor's index.
 */
package locals

/**
 * A thread-local value chosen by index: index 20 gives each thread its own java.util.Random; any
 * other index starts empty.
 */
class IndexedLocal(val index: Int) : ThreadLocal<Any?>() {

    override fun initialValue(): Any? = if (index == 20) java.util.Random() else null

}
