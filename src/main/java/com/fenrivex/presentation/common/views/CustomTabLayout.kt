package com.fenrivex.presentation.common.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * Tab layout whose own selection listener, a TabSelectionForwarder, hands every tab event on to
 * the one listener set through setOnTabSelectedListener.
 */
class CustomTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TabLayout(context, attrs) {

    private var externalListener: OnTabSelectedListener? = null

    init {
        addOnTabSelectedListener(TabSelectionForwarder(this))
    }

    /**
     * Replaces the listener the forwarder reports to; null stops the reports.
     */
    @Deprecated("Kept under TabLayout's name; one listener at a time.")
    override fun setOnTabSelectedListener(listener: OnTabSelectedListener?) {
        externalListener = listener
    }

    internal fun getExternalListener(): OnTabSelectedListener? = externalListener

    /**
     * TabLayout has already restyled the tab by the time the forwarder calls these two; the
     * layout adds nothing of its own before the external listener hears of it.
     */
    internal fun handleTabUnselected(tab: Tab?) = Unit

    internal fun handleTabReselected(tab: Tab?) = Unit
}
