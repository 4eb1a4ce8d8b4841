/*
 * A frame that inflates its content off the main thread and queues work until that content is in
 * place. Callers register work with whenInflated, and inflate adds the new view and then drains
 * the queue. If the frame is no longer attached to a window when inflation finishes, the queue is
 * dropped instead.
 */
package app.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.asynclayoutinflater.view.AsyncLayoutInflater

class InflatableFrameLayout : FrameLayout {

    /**
     * Set only when an inflation finishes, from isAttachedToWindow at that moment; a detach
     * between inflations does not change it.
     */
    private var attached = false
    private val pendingCallbacks = mutableListOf<(InflatableFrameLayout) -> Unit>()

    constructor(context: Context) : super(context, null, 0, 0) {

        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Runs the callback at once if the content is already in, otherwise queues it for the next
     * inflation that finishes while attached.
     */
    fun whenInflated(inflatedFunc: (InflatableFrameLayout) -> Unit) {
        if (attached) {
            inflatedFunc.invoke(this)
        } else {
            pendingCallbacks.add(inflatedFunc)
        }
    }

    fun inflate(@LayoutRes layoutId: Int, onViewInflated: (View) -> Unit) {
        // AsyncLayoutInflater builds the view on a background thread and delivers it on the main
        // thread. The parent only supplies layout params, so the view is added by hand below.
        AsyncLayoutInflater(context).inflate(layoutId, this) { view, _, _ ->
            attached = this.isAttachedToWindow
            if (attached) {
                // The caller configures the view before it joins the hierarchy.
                onViewInflated(view)
                addView(view)
                runPendingCallbacks()
            } else {
                // Detached before inflation finished: drop the queued callbacks
                pendingCallbacks.clear()
            }
        }
    }

    private fun runPendingCallbacks() {
        pendingCallbacks.forEach {
            it.invoke(this)
        }
        // Cleared after the loop, so a callback run here is not run again by a later inflate.
        pendingCallbacks.clear()
    }
}
