/*
 * Consumes the IME Done action by hiding the keyboard and clearing focus on the wrapped EditText,
 * not on the view passed in. Other actions return false and are left to default handling.
 */
package app.ui

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

class HideKeyboardOnDoneListener(private val editText: EditText) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            editText.hideKeyboard()
            true
        } else {
            false
        }
    }
}
