/*
 * Aliases for consumers and events, and counters of dropped and rendered decoder buffers.
 */
package callbacks

typealias ValueConsumer<T> = java.util.function.Consumer<T>

typealias ListenerEvent = events.ListenerEvent<Any?>

/**
 * What a decoder reports of its output buffers.
 */
class DecoderFrameCounters {
    var droppedBufferCount = 0
    var renderedOutputBufferCount = 0
}
