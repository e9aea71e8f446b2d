/*
 * Sends a tagged message to Android's log at warning level.
 */
package logging

import android.util.Log

object CameraLog {
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }
}
