/*
 * Submits the login form from the password field's Done key: it hides the keyboard, reads both
 * fields through the fragment's binding, calls loginWithEmail and returns true to consume the
 * action; any other action returns false.
 */
package com.fenrivex.presentation.login

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import app.util.textString
import app.util.hideKeyboard

class PasswordEditorActionListener(
    private val text: EditText,
    private val fragment: LoginFragment
) : OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            text.hideKeyboard()
            fragment.loginPresenter?.loginWithEmail(
                fragment.binding.emailEdit.textString,
                fragment.binding.passwordEdit.textString
            )
            true
        } else {
            false
        }
    }
}
