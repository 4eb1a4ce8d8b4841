package com.fenrivex.presentation.common.navigation

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior

/**
 * Hides the bottom navigation while content scrolls down and shows it on scroll up, only while
 * enabled; a disabled behavior shows the bar and ignores scrolling.
 */
class BottomNavigationBehavior : HideBottomViewOnScrollBehavior<View>() {

    private var enabled = false
    private var child: View? = null

    fun withEnabled(enable: Boolean): BottomNavigationBehavior {
        enabled = enable
        if (!enable) {
            child?.let { slideUp(it) }
        }
        return this
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        this.child = child
        return super.onLayoutChild(parent, child, layoutDirection)
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int,
    ): Boolean = enabled &&
        super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type)
}
