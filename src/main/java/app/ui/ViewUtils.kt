/*
 * View helpers that fit layout params to an image's aspect ratio inside a box, hide or toggle the
 * soft keyboard, and turn a touch release into a click.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import kotlin.math.min

fun ViewGroup.LayoutParams.fitSize(maxWidth: Float, maxHeight: Float, imageWidth: Float, imageHeight: Float): ViewGroup.LayoutParams {
    val width = if ( imageWidth <= 0) maxWidth else imageWidth
    val height = if ( imageHeight <= 0) maxHeight else imageHeight
    // A non-positive image size falls back to the box size. For example, a 300 by 300 box and a
    // 600 by 400 image give scale = min(0.5, 0.75) = 0.5, so the params become 300 by 200.
    val scale = min( maxWidth / width, maxHeight / height )

    this.width = (width * scale).toInt()
    this.height = (height * scale).toInt()
    return this
}

fun View.hideKeyboard() {
    val systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE)
    val inputMethodManager = systemService as InputMethodManager?

    inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)

    // Focus is cleared after hiding the keyboard, so the view no longer holds input focus.
    clearFocus()
}

@SuppressLint("ClickableViewAccessibility")
fun View.setOnTouchClickListener(l: View.OnClickListener) {
    setOnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_UP) {
            l.onClick(v)
        }
        // Returning false leaves the event unconsumed, so other handlers still receive it. The
        // click fires on every ACTION_UP, even when the finger lifts outside the view.
        false
    }
}

fun View.toggleKeyboard() {
    val systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE)
    val inputMethodManager = systemService as InputMethodManager?

    inputMethodManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
}
