package com.fenrivex.presentation.common.views

import com.google.android.material.tabs.TabLayout

/**
 * Wraps tab selection events to forward them to an external listener.
 * Calls the external listener after internal handling.
 */
class TabSelectionForwarder internal constructor(private val layout: CustomTabLayout) :
    TabLayout.OnTabSelectedListener {

    /**
     * Selection is only forwarded; unselect and reselect let the layout handle the tab before the
     * external listener sees it.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        layout.getExternalListener()?.onTabSelected(tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        layout.handleTabUnselected(tab)
        layout.getExternalListener()?.onTabUnselected(tab)

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        layout.handleTabReselected(tab)
        layout.getExternalListener()?.onTabReselected(tab)
    }
}
