/*
 * Aliases core's reply lists and fails a pigeon callback with a given error.
 */
package replies

import pigeon.ReplyCallback

typealias ReplyLists = core.ReplyLists

object ReplyErrors {
    fun replyWithError(callback: ReplyCallback, error: Throwable) = callback(Result.failure(error))
}
