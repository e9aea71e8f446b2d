/*
 * Types for passing timed SEI message buffers to a consumer.
 */
package buffers

typealias ParsableBuffer = java.nio.ByteBuffer

fun interface SeiMessageConsumer {
    fun consume(presentationTimeUs: Long, buffer: ParsableBuffer)
}
