/*
 * Holds a shared value, volatile so that every thread reads the latest write.
 */
package availability

import java.util.concurrent.Executor

/**
 * A value that changes over time, read on [executor].
 */
class AvailabilityObservable(val executor: Executor) {
    @Volatile
    var value: Any? = null
}
