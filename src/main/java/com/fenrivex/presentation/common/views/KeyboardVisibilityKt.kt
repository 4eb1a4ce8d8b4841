package com.fenrivex.presentation.common.views

import android.app.Activity

/**
 * Attaches a global layout listener to detect keyboard visibility changes.
 *
 * This uses [KeyboardVisibilityListener] to monitor the root view of the activity's decor
 * and provides feedback through a simple lambda function callback.
 *
 * Example usage:
 *
 *     attachKeyboardListener { isVisible ->
 *         if (isVisible) {
 *             // Keyboard is shown
 *         } else {
 *             // Keyboard is hidden
 *         }
 *     }
 *
 * @param listener A function to be called whenever the keyboard visibility changes.
 *                 The parameter indicates whether the keyboard is visible (`true`) or hidden (`false`).
 *
 * @return The attached [KeyboardVisibilityListener] instance, which should be stored
 *         if you need to detach the listener later.
 */
fun Activity.attachKeyboardListener(
    listener: (Boolean) -> Unit
): KeyboardVisibilityListener {
    val rootView = window.decorView
    val keyboardListener = KeyboardVisibilityListener(rootView, listener)
    // Layout events fire often, but the callback runs only on open or close transitions. State
    // starts as closed, so a keyboard already hidden at attach time gives no callback.
    rootView.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
    return keyboardListener
}

/**
 * Detaches a previously attached [KeyboardVisibilityListener] from the root view.
 *
 * Example usage:
 *
 *     detachKeyboardListener(keyboardListener)
 *
 * @param listener The [KeyboardVisibilityListener] instance to detach.
 */
fun Activity.detachKeyboardListener(listener: KeyboardVisibilityListener) {
    // Call this on the same activity with the instance returned by attachKeyboardListener; any
    // other instance is not removed.
    val rootView = window.decorView
    rootView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
}
