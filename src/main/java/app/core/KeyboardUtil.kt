/*
 * Hides the soft keyboard through the input method service, either for an activity's current
 * window or for a given view's window.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {
    /**
     * hide softInput
     */
    fun hideSoftInput(activity: Activity) {
        val imm =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Falls back to a new View when nothing has focus, so the call never dereferences a null
        // focus.
        imm.hideSoftInputFromWindow(
            (activity.currentFocus ?: View(activity)).windowToken, 0
        )
    }

    /**
     * hide softInput
     */
    fun hideSoftInputFromView(context: Context, view: View) {
        val inputManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
