/*
 * Infers soft keyboard visibility on each global layout pass from how much of the root view lies
 * outside the visible window frame. It reports only open/closed transitions and posts the callback
 * onto the view's message queue. The root view is held weakly, so layout passes after it is
 * collected do nothing.
 */
package com.fenrivex.presentation.common.views

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import java.lang.ref.WeakReference

class KeyboardVisibilityListener(
    rootView: View,
    private val onKeyboardOpened: (Boolean) -> Unit
) : ViewTreeObserver.OnGlobalLayoutListener {

    private val rootViewRef = WeakReference(rootView)
    private var keyboardOpen = false

    private fun postKeyboardState(view: View, isOpened: Boolean) = view.post {
        onKeyboardOpened(isOpened)
    }

    private fun checkKeyboardVisibility(rootView: View) {
        val inputMethodManager = rootView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

        val r = Rect()

        rootView.getWindowVisibleDisplayFrame(r)

        val screenHeight = rootView.height

        // For example, a 2000 px root with a visible frame 1200 px tall gives 800, which is above
        // the 500 px threshold.
        val keypadHeight = screenHeight - (r.bottom - r.top)

        val approximateKeyboardHeight = screenHeight / 4

        // Opening also requires the input method to be accepting text; a hidden height exactly
        // equal to the threshold changes nothing.
        if (!keyboardOpen && keypadHeight > approximateKeyboardHeight) {
            if (inputMethodManager?.isAcceptingText == true) {
                keyboardOpen = true
                postKeyboardState(rootView, true)

            }
        } else if (keyboardOpen && keypadHeight < approximateKeyboardHeight) {
            keyboardOpen = false
            postKeyboardState(rootView, false)
        }
    }

    override fun onGlobalLayout() {
        rootViewRef.get()?.let { rootView ->
            checkKeyboardVisibility(rootView)
        }
    }
}
