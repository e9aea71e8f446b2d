/*
 * Tests a View for a true or false answer; lambda-friendly.
 */
package viewchecks

import android.view.View

fun interface ViewCheck {
    fun check(view: View): Boolean
}
