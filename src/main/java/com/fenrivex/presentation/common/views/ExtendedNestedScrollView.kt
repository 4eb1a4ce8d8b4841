package com.fenrivex.presentation.common.views

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * Routes the single platform scroll callback to any number of listeners registered through
 * addOnScrollChangeListener.
 */
class ExtendedNestedScrollView(
    context: Context,
    attrs: AttributeSet,
) : NestedScrollView(context, attrs) {

    private val scrollListeners = mutableListOf<OnScrollChangeListener>()

    /**
     * Listeners are called in the order they were added, and a listener added twice is called
     * twice.
     */
    private val scrollListener = OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
        scrollListeners.forEach { scrollListener ->
            scrollListener.onScrollChange(
                v,
                scrollX,
                scrollY,
                oldScrollX,
                oldScrollY
            )
        }
    }


    init {
        // only set listener one to prevent a listener for each child listener
        super.setOnScrollChangeListener(scrollListener)
    }

    fun addOnScrollChangeListener(l: OnScrollChangeListener) {
        scrollListeners.add(l)
    }

    fun removeOnScrollChangeListener(l: OnScrollChangeListener) {
        scrollListeners.remove(l)
    }

    /**
     * Always throws, because replacing the installed listener would stop delivery to every
     * registered listener.
     */
    override fun setOnScrollChangeListener(l: OnScrollChangeListener?) {
        throw IllegalStateException("setOnScrollChangeListener() is not allowed here. One must use addOnScrollChangeListener() instead.")
    }
}
