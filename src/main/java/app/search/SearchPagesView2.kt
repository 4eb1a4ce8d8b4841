package app.search

import app.base.BaseView
import app.util.AppMode

/**
 * Screen contract for the result tabs of a submitted search.
 */
interface SearchPagesView2 : BaseView {
    fun showDefaultContent()
    fun setSearchText(searchText: String?)
    fun setSearchVisible(isVisible: Boolean)
    fun clearResults()
    fun navigateToTrialExpired(mode: AppMode)
    fun openPurchase()
}
