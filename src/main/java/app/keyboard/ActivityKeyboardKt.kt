/*
 * Attaches a keyboard visibility listener to the tree observer of the activity window's decor
 * view, and detaches it again.
 */
package app.keyboard

import android.app.Activity

fun Activity.addKeyboardListener(
    listener: KeyboardListener
): KeyboardVisibilityListener {
    val decorView = window.decorView
    val keyboardListener = KeyboardVisibilityListener(decorView, listener)
    decorView.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
    // Callers keep this returned object so they can pass it to removeKeyboardListener later.
    return keyboardListener
}

fun Activity.removeKeyboardListener(
    listener: KeyboardVisibilityListener
) {
    val decorView = window.decorView
    decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
}
