/*
 * Callback that takes a view's window insets and returns insets.
 */
package insets

import android.view.View

typealias InsetsState = android.view.WindowInsets

fun interface InsetsListener {
    fun onApplyInsets(view: View, insets: InsetsState): InsetsState
}
