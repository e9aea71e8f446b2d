/*
 * A single shared instance that stands for a null value.
 */
package common

/**
 * The one holder of a null value, shared by everyone who needs it.
 */
class NullValueHolder private constructor() {
    companion object {
        @JvmField
        val instance = NullValueHolder()
    }
}
