/*
 * Sends a failure to a reply callback through ReplyErrors.replyWithError.
 */
package failures

import pigeon.ReplyCallback
import replies.ReplyErrors

object ReplyFailures {
    fun reportFailure(callback: ReplyCallback, error: Throwable) = ReplyErrors.replyWithError(callback, error)
}
