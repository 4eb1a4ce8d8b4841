/*
 * Builds a PopupWindow styled as an AppCompat popup menu, with enter and exit transitions inflated
 * from resources and no background drawable. The popup overlaps its anchor, takes focus, and is
 * dismissed by touches outside it. showAtCenter then places an already built popup relative to a
 * parent view.
 */
package app.ui

import android.content.Context
import android.transition.TransitionInflater
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat
import com.github.barteksc.pdfviewer.R

fun createPopup(context: Context, content: View): PopupWindow {
    val wrapper = ContextThemeWrapper(context, R.style.Widget_AppCompat_PopupMenu)
    val popupWindow = PopupWindow(wrapper).also {
        val enterTransition = R.transition.popup_window_enter_transition
        val exitTransition = R.transition.popup_window_exit_transition
        applyTransitions(it, context, enterTransition, exitTransition)
        // Overlapping the anchor lets an anchored popup cover the anchor view instead of opening
        // below it.
        setOverlapAnchor(it, true)
        it.contentView = content
        it.isOutsideTouchable = true
        it.isFocusable = true
    }
    return popupWindow
}

private fun applyTransitions(
    popup: PopupWindow,
    context: Context,
    enter: Int,
    exit: Int,
) {
    val inflater = TransitionInflater.from(context)
    // An animation style of 0 disables the window animation, so only the inflated transitions
    // play.
    popup.animationStyle = 0
    popup.enterTransition = inflater.inflateTransition(enter)
    popup.exitTransition = inflater.inflateTransition(exit)
    // With no background drawable, the content view has to draw its own background.
    popup.setBackgroundDrawable(null)
}

private fun setOverlapAnchor(popupWindow: PopupWindow, overlapAnchor: Boolean) {
    PopupWindowCompat.setOverlapAnchor(popupWindow, overlapAnchor)
}

// Shows the popup horizontally centered on x, with its bottom edge at y.
fun PopupWindow.showAtCenter(parent: View, x: Int, y: Int) {
    contentView.measure(parent.measuredWidth, parent.measuredHeight)
    // For example, with x = 500, y = 800 and content of 200 by 100, the popup's top-left corner
    // lands at (400, 700).
    showAtLocation(parent, Gravity.NO_GRAVITY, x - contentView.measuredWidth / 2, y - contentView.measuredHeight)
}
