/*
 * Detects the soft keyboard opening and closing on global layout passes by comparing the root
 * view's height with its visible window frame. It reports each change once to a callback posted on
 * the view.
 */
package app.keyboard

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import java.lang.ref.WeakReference

typealias KeyboardListener = (Boolean, Rect) -> Unit

class KeyboardVisibilityListener(
    rootView: View,
    onKeyboardOpened: KeyboardListener
) : ViewTreeObserver.OnGlobalLayoutListener {

    private val listener = onKeyboardOpened

    /**
     * Held weakly so the observer does not keep the view alive; layout passes after the view is
     * collected are ignored.
     */
    private val rootViewRef = WeakReference(rootView)

    private var keyboardOpen = false

    private fun notifyListener(view: View, isOpened: Boolean, windowRect: Rect) {
        view.post { listener.invoke(isOpened, windowRect) }
    }

    private fun checkKeyboardState(rootView: View) {
        val imm = rootView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        val windowRect = Rect()
        rootView.getWindowVisibleDisplayFrame(windowRect)
        val windowHeight = windowRect.bottom - windowRect.top
        val keyboardHeight = rootView.height - windowHeight
        // Example: a 2000 px root with 1200 px visible leaves 800 px, above the 500 px threshold,
        // so the keyboard counts as open.
        val keyboardThreshold = rootView.height / 4
        if (!keyboardOpen && keyboardHeight > keyboardThreshold && imm != null && imm.isAcceptingText) {
            keyboardOpen = true
            notifyListener(rootView, true, windowRect)
        } else if (keyboardOpen && keyboardHeight < keyboardThreshold) {
            keyboardOpen = false
            notifyListener(rootView, false, windowRect)
        }
    }

    override fun onGlobalLayout() {
        rootViewRef.get()?.let(::checkKeyboardState)
    }
}
