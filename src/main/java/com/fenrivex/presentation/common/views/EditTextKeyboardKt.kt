package com.fenrivex.presentation.common.views

/**
 * Binds a listener to handle the `back` button press on the keyboard for the given [ExtendedTextInputEditText].
 *
 * When the user presses the `back` key, this listener clears focus from the view.
 *
 * Example usage:
 *
 *      editText.bindKeyboardBackListener()
 *
 */
fun ExtendedTextInputEditText.bindKeyboardBackListener() {
    // Clearing focus leaves the view, without hiding the keyboard.
    setKeyboardBackListener { view ->
        view.clearFocus()
    }
}
