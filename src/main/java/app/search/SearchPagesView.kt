/*
 * Declares everything a page search screen must do for whoever drives it: toggling hint, empty,
 * loading, tabs, search bar and filter states; showing results, suggestions and errors; and
 * opening content or publications. It also inherits the follow and publication group contracts, so
 * one implementation serves all three.
 */
package app.search

import app.base.BaseView
import app.home2.ActionParams2
import app.magazine.download.FollowView
import app.magazine.download.PublicationGroupViewDelegate
import app.viewdata.ContentItem
import app.viewdata.ViewData

interface SearchPagesView: BaseView, FollowView, PublicationGroupViewDelegate {
    fun showNoResults()
    fun showRetry()
    fun showPage(content: ContentItem)
    fun showSearchHint()
    fun hideSearchHint()
    fun showEmptyState()
    fun hideEmptyState()
    fun clearResults()
    fun setProgressVisible(show: Boolean)
    fun showPaywall()
    fun showProgress()
    fun showLoadingView()
    fun hideLoadingView()
    fun showPageLoading()
    fun hidePageLoading()
    fun hideLoading()
    fun showContent(content: ContentItem): Boolean
    fun showPublication(publicationName: String, publicationGroupLink: String)
    fun showHeader()
    fun showSearchText(text: String)
    /**
     * searchText is nullable here, unlike in showSearchText.
     */
    fun showSearchQuery(searchText: String?)
    fun showErrorMessage(errorMessage: String)
    fun showTabs()
    fun hideTabs()
    fun showSearchBar()
    fun hideSearchBar()
    fun showFilters()
    fun hideFilters()
    fun hideKeyboard()
    fun showSearchResults(searchContent: List<ViewData>)
    fun showSuggestions(suggestions: List<String>, queryTerm: String)
    fun showRetryPrompt()
    fun runAction(actionParams: ActionParams2)
}
