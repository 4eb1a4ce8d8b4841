/*
 * Hides the keyboard from the previously focused view and runs the optional callback whenever
 * focus moves to a view that takes no typed text.
 */
package com.fenrivex.presentation.common.views

import android.text.InputType
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import app.util.hideKeyboard

class GlobalFocusListener(
    private val keyboardHiddenAction: (() -> Unit)?
) : ViewTreeObserver.OnGlobalFocusChangeListener {

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        // Focus that goes to nothing, or to an EditText whose inputType is not TYPE_NULL, leaves
        // the keyboard alone.
        if (newFocus == null || (newFocus is EditText && newFocus.inputType != InputType.TYPE_NULL)) {
            return
        }

        oldFocus?.hideKeyboard()
        keyboardHiddenAction?.invoke()
    }
}
