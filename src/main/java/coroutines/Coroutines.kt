/*
 * Short names for a coroutine Job and a Deferred of any value.
 */
package coroutines

typealias BackgroundJob = kotlinx.coroutines.Job

typealias AsyncResult = kotlinx.coroutines.Deferred<Any?>
