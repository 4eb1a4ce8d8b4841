package com.github.barteksc.pdfviewer.view

import android.view.MenuItem

/**
 * Hides every app bar menu item while this item's action view is expanded and shows them again on
 * collapse. Returning true lets both the expand and the collapse go ahead.
 */
class SearchActionExpandListener(private val appBar: PdfAppBar) :
    MenuItem.OnActionExpandListener {

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        appBar.hideAllMenuItems()
        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        appBar.showAllMenuItems()
        return true
    }
}
