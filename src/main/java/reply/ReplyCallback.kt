/*
 * Turns a Flutter message channel reply into a Kotlin Result handed to a callback; a success
 * carries Unit, not any value in the reply.
 */
package reply

import app.webview.ChannelErrors
import app.webview.PigeonError
import io.flutter.plugin.common.BasicMessageChannel

/**
 * Passes the outcome of a pigeon reply to [callback]: a failure for an error list (code, message,
 * details) or for no list at all, else a success.
 */
class ReplyCallback(val callback: Function1<Any?, Any?>, val kind: Int) : BasicMessageChannel.Reply<Any?> {
    override fun reply(reply: Any?) {
        callback(
            when {
                reply !is List<*> -> Result.failure<Any?>(ChannelErrors.create("channel-error", "Unable to establish connection on channel.", ""))
                // A list longer than one is read in order: for example ["code", "msg", null]
                // yields a PigeonError with code "code", message "msg" and null details.
                reply.size > 1 -> Result.failure(PigeonError(reply[0] as String, reply[1] as String?, reply[2]))
                else -> Result.success(Unit)
            }
        )
    }
}
