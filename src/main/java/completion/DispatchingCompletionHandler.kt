/*
 * Passed to a coroutine job as its completion handler, it settles a future completer from the
 * cause the job finished with.
 */
package completion

import androidx.concurrent.futures.CallbackToFutureAdapter
import coroutines.AsyncResult
import coroutines.BackgroundJob
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * Completes [completer] as [job] completed: with its result, as cancelled, or with its error.
 */
class DispatchingCompletionHandler(val kind: Int, val completer: CallbackToFutureAdapter.Completer<Any?>, val job: BackgroundJob) : (Throwable?) -> Unit {
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(cause: Throwable?) {
        when (cause) {
            // A null cause means the job completed normally, so getCompleted returns its value.
            // The job must be a Deferred for this cast.
            null -> completer.set((job as AsyncResult).getCompleted())
            is CancellationException -> completer.setCancelled()
            else -> completer.setException(cause)
        }
    }
}
