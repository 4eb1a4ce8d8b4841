package com.fenrivex.presentation.common.views

import android.app.Activity

/**
 * Registers a GlobalFocusListener to track focus changes across the entire window.
 */
fun Activity.attachFocusListener(
    onKeyboardHidden: (() -> Unit)? = null
): GlobalFocusListener {
    val rootView = window.decorView
    val listener = GlobalFocusListener(keyboardHiddenAction = onKeyboardHidden)
    // Keep the returned instance. Only that same object can be removed through
    // detachFocusListener.
    rootView.viewTreeObserver.addOnGlobalFocusChangeListener(listener)
    return listener
}

/**
 * Detaches the GlobalFocusListener from the window.
 */
fun Activity.detachFocusListener(listener: GlobalFocusListener) {
    val rootView = window.decorView
    rootView.viewTreeObserver.removeOnGlobalFocusChangeListener(listener)
}
