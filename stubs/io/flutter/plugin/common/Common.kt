// Stand-in for the message channel types of Flutter's engine, which hosts the plugin: the Dart
// side is played by whoever implements BinaryMessenger.
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface MessageCodec<T> {
    fun encodeMessage(message: T): ByteBuffer?
    fun decodeMessage(message: ByteBuffer?): T
}

fun interface BinaryMessenger {
    /**
     * Sends [message] on [channel]; the Dart side answers through [callback].
     */
    fun send(channel: String, message: ByteBuffer?, callback: ((ByteBuffer?) -> Unit)?)
}

/**
 * A channel of messages that [codec] turns into bytes and back.
 */
class BasicMessageChannel<T>(val messenger: BinaryMessenger, val name: String, val codec: MessageCodec<T>) {

    fun send(message: T, callback: Reply<T>?) {
        // Exceptions from decoding or handling the reply propagate here; Flutter's channel catches
        // and logs them.
        messenger.send(name, codec.encodeMessage(message), callback?.let { { bytes -> it.reply(codec.decodeMessage(bytes)) } })
    }

    fun interface Reply<T> {
        fun reply(reply: T)
    }

    fun interface MessageHandler<T> {
        fun onMessage(message: T, reply: Reply<T>)
    }
}

class EventChannel {
    fun interface EventSink {
        fun success(event: Any?)
    }
}
