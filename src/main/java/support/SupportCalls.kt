/*
 * Builds a failed Result and an executor that runs each task inline, so exceptions reach the
 * caller.
 */
package support

import java.util.concurrent.Executor

object SupportCalls {
    @JvmStatic
    fun failure(error: Throwable): Result<Nothing> = Result.failure(error)

    /**
     * Runs each task at once on the calling thread.
     */
    @JvmStatic
    fun directExecutor(): Executor = Executor { it.run() }
}
