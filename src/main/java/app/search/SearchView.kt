/*
 * Declares what a search results screen must offer: loading, empty and error states; showing or
 * appending publication results with an end-of-list flag; opening a publication; and paywall,
 * trial and registration prompts. The continue, retry and cancel methods each take a callback as
 * their argument.
 */
package app.search

import app.base.BaseView
import app.util.AppMode
import com.fenrivex.model.common.data.SearchItem

interface SearchView: BaseView {
    fun showNoResults()
    fun showRetry()
    fun showSearchHint()
    fun showEmptyState()
    fun hideEmptyState()
    fun clearResults()
    fun setProgressVisible(show: Boolean)
    fun showPaywall()
    fun showLoadingView()
    fun hideLoadingView()
    fun showPageLoading()
    fun hidePageLoading()
    fun showPublications(data: List<SearchResultItem>)
    fun appendPublications(data: List<SearchResultItem>)
    fun setEndOfList(endOfList: Boolean)
    fun showSearchText(searchText: String)
    fun showPublicationSearch(data: SearchItem, searchTerm: String)
    fun showPublicationDetails(data: SearchItem)
    fun showErrorMessage(errorMessage: String)
    fun hideSearchResults()
    fun onContinueClick(continueAction: () -> Unit)
    fun onRetryClick(continueAction: () -> Unit)
    fun onCancelClick(continueAction: () -> Unit)
    fun showTrialExpired(mode: AppMode)
    fun showRegistration()
}
