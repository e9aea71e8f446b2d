/*
 * Supplies RandomBase's java.util.Random from an IndexedLocal holder.
 */
package app.random

import java.util.Random

import locals.IndexedLocal

class RandomProvider : RandomBase() {

    val randomHolder = IndexedLocal(20)

    /**
     * Throws if the holder's value isn't a Random.
     */
    override fun javaRandom(): Random = randomHolder.get() as Random

}
