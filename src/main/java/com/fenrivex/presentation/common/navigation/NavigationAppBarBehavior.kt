/*
 * Lets the app bar refuse nested scrolls and reports the vertical offset of a scrollable view to
 * an optional callback. Whenever a dependency changes, findScrollableChild locates the first
 * RecyclerView, NestedScrollView or SwipeRefreshLayout inside it. attachScrollTarget then moves
 * the shared scroll listeners from the previous target to the new one. Those listeners, and the
 * attach step itself, pass the offset to onNestedScrollListener, while setScrollEnabled decides
 * whether onStartNestedScroll accepts scrolls.
 */
package com.fenrivex.presentation.common.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.appbar.AppBarLayout
import com.fenrivex.presentation.common.views.ExtendedNestedScrollView

class NavigationAppBarBehavior : AppBarLayout.Behavior {
    /**
     * The view currently holding this behavior's listener; compared against new targets so the
     * same view is not reattached.
     */
    private var scrollTarget: View? = null
    private var scrollEnabled = true
    private var onNestedScrollListener: ((Int) -> Unit)? = null
    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    /**
     * Reports the absolute offset from computeVerticalScrollOffset, not dy, so the callback sees a
     * position rather than a delta.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            onNestedScrollListener?.invoke(recyclerView.computeVerticalScrollOffset())
        }
    }
    private val nestedScrollListener: NestedScrollView.OnScrollChangeListener =
        NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            onNestedScrollListener?.invoke(scrollY)
        }

    constructor(onNestedScrollListener: (Int) -> Unit) : super() {
        this.onNestedScrollListener = onNestedScrollListener
    }

    /**
     * Instances built this way have no callback, so attach and scroll events invoke nothing.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun getOnNestedScrollListener(): ((Int) -> Unit)? {
        return onNestedScrollListener
    }

    /**
     * Depth-first search that tests the root before its children and returns the first match. A
     * SwipeRefreshLayout is returned without descending; its children are handled on attach.
     * Example: FrameLayout[LinearLayout[TextView], RecyclerView] yields the RecyclerView after the
     * LinearLayout branch finds nothing.
     */
    private fun findScrollableChild(root: View): View? {
        if (root is SwipeRefreshLayout || root is RecyclerView || root is NestedScrollView) {
            return root
        }
        if (root is ViewGroup) {
            root.children.forEach { child ->
                val scrollableChild = findScrollableChild(child)
                if (scrollableChild != null) {
                    return scrollableChild
                }
            }
        }

        return null
    }

    /**
     * Runs on each dependency change so a swapped-in scrollable view picks up the listener;
     * unchanged targets are skipped in attachScrollTarget.
     */
    override fun onDependentViewChanged(parent: CoordinatorLayout, child: AppBarLayout, dependency: View): Boolean {
        attachScrollTarget(findScrollableChild(dependency))
        return super.onDependentViewChanged(parent, child, dependency)
    }

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        // When disabled, declining the nested scroll keeps the app bar from collapsing or
        // expanding with the content.
        return scrollEnabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)
    }

    private fun attachScrollTarget(target: View?) {
        // Returning early for the same target keeps repeated dependency changes from adding the
        // listener again.
        if (target == null || scrollTarget == target) return

        scrollTarget?.detachScrollListener()

        target.attachScrollListener()

        // Recorded even when attach found nothing to hook, so that view is not retried.
        scrollTarget = target
    }

    /**
     * A SwipeRefreshLayout delegates to its direct children only, and any stops at the first child
     * that accepts the call.
     */
    private fun View.detachScrollListener(): Boolean {
        return when (this) {
            is SwipeRefreshLayout -> children.any { it.detachScrollListener() }
            is RecyclerView -> {
                removeOnScrollListener(scrollListener)
                true
            }
            is ExtendedNestedScrollView -> {
                // This branch precedes the NestedScrollView one because when picks the first
                // matching type; it removes only this behavior's listener.
                removeOnScrollChangeListener(nestedScrollListener)
                true
            }
            is NestedScrollView -> {
                // The plain NestedScrollView keeps a single listener, so detaching sets it to
                // null.
                setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
                true
            }
            else -> false
        }
    }

    private fun View.attachScrollListener(): Boolean {
        return when (this) {
            is SwipeRefreshLayout -> children.any { it.attachScrollListener() }
            is RecyclerView -> {
                // The current offset is pushed immediately, so the callback reflects the new
                // target's position before any scroll happens.
                onNestedScrollListener?.invoke(computeVerticalScrollOffset())
                addOnScrollListener(scrollListener)
                true
            }
            is ExtendedNestedScrollView -> {
                onNestedScrollListener?.invoke(scrollY)
                addOnScrollChangeListener(nestedScrollListener)
                true
            }
            is NestedScrollView -> {
                onNestedScrollListener?.invoke(scrollY)
                setOnScrollChangeListener(nestedScrollListener)
                true
            }
            else -> false
        }
    }


}
