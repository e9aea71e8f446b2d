/*
 * A single-method callback that receives one result of type T.
 */
package activityresults

fun interface ActivityResultHandler<T> {
    fun onResult(result: T)
}
