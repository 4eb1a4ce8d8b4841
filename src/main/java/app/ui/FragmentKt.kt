/*
 * Hides the soft keyboard for the fragment's focused view and clears that focus; it does nothing
 * when there is no view or focus.
 */
package app.ui

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

fun Fragment.hideKeyboard() {
    view?.findFocus()?.also { focusedView ->
        val imm =
            focusedView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(focusedView.windowToken, 0)
        focusedView.clearFocus()
    }
}
