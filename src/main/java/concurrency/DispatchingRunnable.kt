/*
 * A runnable that completes a future with whatever value the observable holds when the runnable
 * actually runs on its executor.
 */
package concurrency

import availability.AvailabilityObservable
import androidx.concurrent.futures.CallbackToFutureAdapter

/**
 * Completes [completer] with the observable's current value.
 */
class DispatchingRunnable(val kind: Int, val observable: AvailabilityObservable, val completer: CallbackToFutureAdapter.Completer<Any?>) : Runnable {
    override fun run() {
        completer.set(observable.value)
    }
}
