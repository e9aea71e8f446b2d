/*
 * Adapts a java.util.Random to Kotlin's Random. nextBits keeps the top bitCount bits of one
 * nextInt, and the mask makes a bitCount of 0 yield 0.
 */
package app.random

import kotlin.random.Random

/**
 * A kotlin.random.Random whose every draw comes from the java.util.Random that javaRandom returns.
 */
abstract class RandomBase : Random() {

    abstract fun javaRandom(): java.util.Random

    override fun nextBits(bitCount: Int): Int = javaRandom().nextInt().ushr(32 - bitCount) and (-bitCount shr 31)

}
