package scrolling

import androidx.recyclerview.widget.RecyclerView

/**
 * Calls [onReachEnd] when the list has come to rest and cannot scroll further down,
 * unless it is currently loading or already finished.
 */
abstract class ScrollEndListener : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // This runs only when scrolling settles to idle, so each gesture that stops at the bottom
        // calls onReachEnd once. Direction 1 means downward.
        if (!isFinished() && !isLoading() && !recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
            onReachEnd()
        }
    }

    abstract fun isLoading(): Boolean
    abstract fun isFinished(): Boolean
    abstract fun onReachEnd()
}
