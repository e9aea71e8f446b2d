/*
 * Replies to pigeon messages through a channel reply, wrapping values and errors with ReplyLists.
 * EmptyReply is the same class.
 */
package firestore

import core.ReplyLists
import io.flutter.plugin.common.BasicMessageChannel
import java.util.concurrent.CancellationException

/**
 * Answers a pigeon message: with the value on success, with the error list on failure.
 */
class ValueReply(private val reply: BasicMessageChannel.Reply<Any?>) {
    /**
     * A call with no value replies with a one-element list holding null.
     */
    fun success(value: Any? = null) = reply.reply(ReplyLists.wrap(value))

    /**
     * A task that was cancelled fails with no exception of its own.
     */
    fun error(error: Throwable?) = reply.reply(ReplyLists.wrapError(error ?: CancellationException("Task was cancelled.")))
}

typealias EmptyReply = ValueReply
