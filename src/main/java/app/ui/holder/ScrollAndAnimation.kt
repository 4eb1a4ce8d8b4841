/*
 * Attaches scroll reporting to a horizontal carousel and starts or stops a frame animation on an
 * image view. The scroll listener waits until scrolling settles, then reports the first visible
 * item and its left edge under a fixed id. The caller gets the listener back and must remove it
 * before attaching another. Starting is posted to the view's queue, while stopping runs at once.
 */
package app.ui.holder

import android.graphics.drawable.AnimationDrawable
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.viewdata.ListPosition

internal fun RecyclerView.attachChildScrollListener(
    linearLayoutManager: LinearLayoutManager,
    keepId: Long,
    onChildScrolled: ((Long, ListPosition) -> Unit)?,
): RecyclerView.OnScrollListener {
    // Returns the listener so the holder can remove exactly this one on rebind or recycle.
    return addScrollListener(linearLayoutManager, keepId, onChildScrolled)
}

internal fun AppCompatImageView.startAnimation() {
    postStartAnimation()
}

internal fun AppCompatImageView.stopAnimation() {
    stopAnimationNow()
}

private fun RecyclerView.addScrollListener(
    linearLayoutManager: LinearLayoutManager,
    keepId: Long,
    listener: ((Long, ListPosition) -> Unit)?
): RecyclerView.OnScrollListener {
    val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Reporting only on idle gives one report per settled scroll instead of one per frame.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) return
            val first = linearLayoutManager.findFirstVisibleItemPosition()
            // A negative result, such as -1 when the list is empty, is not reported.
            if (first < 0) return
            // The offset is 0 when findViewByPosition yields null.
            val offset = linearLayoutManager.findViewByPosition(first)?.left ?: 0
            // For first visible item 2 whose left edge sits at -35, this reports ListPosition(2,
            // -35) under keepId.
            listener?.invoke(keepId, ListPosition(first, offset))
        }
    }
    addOnScrollListener(scrollListener)
    return scrollListener
}

private fun AppCompatImageView.postStartAnimation() {
    // Deferring to a later message lets the animation start after the drawable is set in the
    // current pass.
    post { startAnimationNow() }
}

private fun AppCompatImageView.startAnimationNow() {
    val drawable = drawable
    // Starting is skipped while the animation already runs, and images whose drawable is not an
    // AnimationDrawable are ignored.
    if (drawable is AnimationDrawable && !drawable.isRunning) {
        drawable.start()
    }
}

private fun AppCompatImageView.stopAnimationNow() {
    val drawable = drawable
    if (drawable is AnimationDrawable && drawable.isRunning) {
        drawable.stop()
    }
}
