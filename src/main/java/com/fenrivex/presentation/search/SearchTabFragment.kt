/*
 * Runs one search-results tab. It shows results in a grid that loads more as the user scrolls, and
 * it shows the error, subscription and dialog states that a SearchPresenter2 asks for. newInstance
 * stores the tab type in the arguments, and the presenter is built from that type. The presenter
 * drives the fragment through the SearchView callbacks, and item clicks and error-view buttons
 * call back into it. Paging depends on two fields, loadingVisible and endOfList: the presenter
 * sets them and the scroll listener reads them. The binding exists only between onCreateView and
 * onDestroyView, and onViewBound must run before any callback that uses the adapter.
 */
package com.fenrivex.presentation.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import app.base.BaseAppBarFragment
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.R
import com.fenrivex.model.common.data.SearchItem
import com.fenrivex.model.common.data.getFoundPageDocumentFileSize
import com.fenrivex.model.common.data.getFoundPageDocumentUrl
import com.fenrivex.model.common.data.getFoundPagePublicationIssueTitle
import com.fenrivex.model.common.data.getLargeCover
import com.fenrivex.presentation.common.views.AlertDialogFragment
import com.fenrivex.presentation.documentList.MagazineListFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import app.databinding.ErrorListBinding
import app.docviewer.navigation.DocumentNavigator
import app.dto.Section
import app.magazine.repository.ContentLink
import scrolling.ScrollEndListener
import app.search.SearchPresenter2
import app.search.SearchResultItem
import app.search.SearchResultsAdapter
import app.search.SearchTabType
import app.search.SearchView
import app.strings.StringKey
import app.strings.getTranslationName
import app.util.AppMode
import app.util.isTablet
import app.util.openInBrowser
import app.util.showSnackbar

class SearchTabFragment :
    BaseAppBarFragment<SearchView, SearchPresenter2>(),
    SearchView {
    /**
     * These three lateinit fields are assigned in onViewBound, and reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var pagingOnScrollChangedListener: ScrollEndListener
    private lateinit var searchResultAdapter: SearchResultsAdapter
    /**
     * Holds the last value passed to setProgressVisible; while it is true the paging listener does
     * not ask for another page.
     */
    private var loadingVisible: Boolean = false
    /**
     * Each dialog is kept so that showing a new one can dismiss the previous first; onRetryClick
     * and onCancelClick share mobileNetworkDialog, so either one replaces the other's dialog.
     */
    private var meteredWiFiDialog: AlertDialogFragment? = null
    private var mobileNetworkDialog: AlertDialogFragment? = null
    private var _binding: ErrorListBinding? = null
    /**
     * Starts as true, so scrolling requests no page until the presenter calls setEndOfList(false).
     */
    private var endOfList = true
    /**
     * Throws only when arguments is null, because getInt returns 0 for a missing key and that
     * selects the first constant. An ordinal of 1 selects the second constant, and an ordinal past
     * the end throws ArrayIndexOutOfBoundsException.
     */
    private val searchResultType: SearchTabType by lazy {
        val searchResultType = arguments?.getInt("searchResultType")
        if (searchResultType != null) {
            SearchTabType.values()[searchResultType]
        } else {
            throw IllegalStateException("SearchResultPageFragment must be called with search result type")
        }
    }

    /**
     * Asks for the next page only while nothing is loading and endOfList is false, so a fast
     * scroll during a load cannot start a second request.
     */
    private fun createPagingListener(): ScrollEndListener {
        return object : ScrollEndListener() {
            override fun isLoading(): Boolean {
                return loadingVisible
            }

            override fun isFinished(): Boolean {
                return endOfList
            }

            override fun onReachEnd() {
                presenter.loadNextPage()
            }
        }
    }

    /**
     * Turns scrolling of the app bar on or off and leaves the recycler's paging listener alone;
     * every call in this class passes false.
     */
    private fun setPagingEnabled(enable: Boolean) {
        appBar.setScrollingEnabled(enable)
    }

    /**
     * Throws NullPointerException outside the onCreateView to onDestroyView window, so a callback
     * that arrives after the view is destroyed crashes here.
     */
    private val binding: ErrorListBinding
        get() = _binding!!

    /**
     * Uses three grid columns on a tablet and two on other devices.
     */
    private val spanCount: Int
        get() {
            return if (requireContext().isTablet()) 3 else 2
        }

    /**
     * Reads the lazy tab type, so the arguments must already be set when the presenter is created.
     */
    override fun createPresenter(): SearchPresenter2 {
        return SearchPresenter2(searchResultType)
    }

    /**
     * Creates the listener before it is registered. The adapter starts empty until the presenter
     * supplies items.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        binding.errorView.setTitleTopMargin(R.dimen.app_bar_height_with_margin)
        pagingOnScrollChangedListener = createPagingListener()
        layoutManager = GridLayoutManager(context, spanCount)
        searchResultAdapter = SearchResultsAdapter(emptyList())
        binding.recyclerView.adapter = searchResultAdapter
        searchResultAdapter.setOnItemClickListener { item ->
            presenter.onSearchItemClicked(item)
        }
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.addOnScrollListener(pagingOnScrollChangedListener)
        bottomBar.show()
    }

    /**
     * Like the other full-screen states, this turns off app bar scrolling, hides the subscription
     * view and shows one error view.
     */
    override fun hideSearchResults() {
        setPagingEnabled(false)
        binding.subscriptionView.hide()
        binding.errorView.showInvalidSearchTerm()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ErrorListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Records the flag for paging first, then forwards it only when the parent is a
     * SearchResultFragment; with no parent, only the field changes.
     */
    override fun setProgressVisible(show: Boolean) {
        loadingVisible = show
        val parent = parentFragment ?: return
        if (parent is SearchResultFragment) {
            parent.setProgressVisible(show)
        }
    }

    /**
     * Replaces the whole list with setItems and clears both overlays, so it is the first-page
     * path.
     */
    override fun appendPublications(data: List<SearchResultItem>) {
        binding.errorView.hide()
        binding.subscriptionView.hide()
        searchResultAdapter.setItems(data)
    }
    /**
     * Adds items after the current ones and leaves the overlays as they are.
     */
    override fun showPublications(data: List<SearchResultItem>) {
        searchResultAdapter.appendItems(data)
    }

    /**
     * Shows a short snackbar with the translated no-data text.
     */
    override fun showRetry() {
        Snackbar.make(
            binding.contentFrame,
            appNavigator.getString(StringKey.error_no_data_toast_title.getTranslationName()),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    /**
     * Shows the translated no-connectivity text as a snackbar and leaves the list unchanged.
     */
    override fun showEmptyState() {
        Snackbar.make(
            binding.contentFrame,
            appNavigator.getString(StringKey.error_no_connectivity_toast_title.getTranslationName()),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    /**
     * Removes the listener while the binding is still valid, and clears the binding only after
     * super.onDestroyView.
     */
    override fun onDestroyView() {
        binding.recyclerView.removeOnScrollListener(pagingOnScrollChangedListener)
        super.onDestroyView()
        _binding = null
    }

    /**
     * Shows the translated maintenance text as a snackbar.
     */
    override fun hideEmptyState() {
        Snackbar.make(
            binding.contentFrame,
            appNavigator.getString(StringKey.error_maintenance_view_message.getTranslationName()),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    /**
     * Opens the store's subscription management page in the browser.
     */
    override fun showLoadingView() {
        requireContext().openInBrowser(
            "https://play.google.com/store/account/subscriptions"
        )
    }

    /**
     * The retry button on the error view calls reloadSearch; the safe call means nothing happens
     * if presenter is null.
     */
    override fun hideLoadingView() {
        setPagingEnabled(false)
        binding.subscriptionView.hide()

        binding.errorView.showNoData {
            presenter?.reloadSearch()
        }
    }

    /**
     * Shows the no-connectivity error view, whose retry button also reloads the search.
     */
    override fun showNoResults() {
        setPagingEnabled(false)
        binding.subscriptionView.hide()

        binding.errorView.showNoConnectivity {
            presenter?.reloadSearch()
        }
    }

    override fun showErrorMessage(errorMessage: String) {
        Snackbar.make(
            binding.contentFrame,
            errorMessage,
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    /**
     * Shows the maintenance error view, whose retry button also reloads the search.
     */
    override fun showPageLoading() {
        setPagingEnabled(false)
        binding.subscriptionView.hide()

        binding.errorView.showMaintenance {
            presenter?.reloadSearch()
        }
    }

    /**
     * Hides the error view and shows the cancelled web subscription state; its button calls
     * checkPlatformSearch instead of reloadSearch.
     */
    override fun hidePageLoading() {
        setPagingEnabled(false)
        binding.errorView.hide()
        binding.subscriptionView.showCanceledWebSubscription {
            presenter.checkPlatformSearch()
        }
    }

    /**
     * The blocked-user state's button calls reloadSearch.
     */
    override fun clearResults() {
        setPagingEnabled(false)
        binding.errorView.hide()
        binding.subscriptionView.showUserBlocked {
            presenter.reloadSearch()
        }
    }

    /**
     * Shows the translated unable-to-process text as a snackbar.
     */
    override fun showSearchHint() {
        Snackbar.make(
            binding.contentFrame,
            appNavigator.getString(StringKey.error_unable_to_process.getTranslationName()),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    /**
     * Shows the no-active-subscription state, which gets no callback here.
     */
    override fun showPaywall() {
        setPagingEnabled(false)
        binding.errorView.hide()
        binding.subscriptionView.showNoActiveSubscription()
    }

    /**
     * Dismisses any earlier metered Wi-Fi dialog before creating a new one. The positive button
     * runs continueAction as given, and the negative button only dismisses.
     */
    override fun onContinueClick(continueAction: () -> Unit) {
        meteredWiFiDialog?.dismiss()
        meteredWiFiDialog = AlertDialogFragment.newInstance(
            title = appNavigator.getString(StringKey.settings_limited_wi_fi_alert_title.getTranslationName()),
            messageResId = appNavigator.getString(StringKey.settings_limited_wi_fi_alert_message.getTranslationName()),
            positiveResId = appNavigator.getString(StringKey.settings_no_wi_fi_alert_continue.getTranslationName()),
            negativeResId = appNavigator.getString(StringKey.settings_no_wi_fi_alert_cancel.getTranslationName()),
            positiveAction = continueAction,
            negativeAction = { meteredWiFiDialog?.dismiss() },
        )
        meteredWiFiDialog?.show(requireActivity().supportFragmentManager, "meteredWiFiDialogTag")
    }

    /**
     * Every navigation method here checks this first, so requests that arrive while another
     * destination is current are dropped.
     */
    override fun isNavigationEnabled(): Boolean {
        val navController = findNavController()
        val currentDestination = navController.currentDestination
        return currentDestination != null && currentDestination.id == R.id.searchResultFragment
    }

    /**
     * A missing group gives an empty group name, and missing medium cover sizes give 0 for width
     * and height.
     */
    override fun showPublicationSearch(data: SearchItem, searchTerm: String) {
        if (isNavigationEnabled()) {
            appServices.open(
                fragment = this,
                params = DocumentNavigator.Params(
                    documentId = data.id,
                    groupName = data.group?.name ?: "",
                    publicationIssueTitle = data.getFoundPagePublicationIssueTitle(),
                    documentCover = data.getLargeCover().url,
                    documentFileSize = data.getFoundPageDocumentFileSize(),
                    page = data.page,
                    searchTerm = searchTerm,
                    documentUrl = data.getFoundPageDocumentUrl(),
                    coverWidth = data.covers?.medium?.width ?: 0,
                    coverHeight = data.covers?.medium?.height ?: 0,
                )
            )
        }
    }

    /**
     * Called only from onActivityResult, and it is subject to the same destination check.
     */
    private fun navigateBackToSearch() {
        if (isNavigationEnabled()) {
            val navController = findNavController()
            navController.navigate(R.id.searchInputFragment)
        }
    }

    /**
     * Uses the mobile-network message with no title; the continue and cancel labels are the ones
     * the Wi-Fi dialog uses.
     */
    override fun onRetryClick(continueAction: () -> Unit) {
        mobileNetworkDialog?.dismiss()
        mobileNetworkDialog = AlertDialogFragment.newInstance(
            messageResId = appNavigator.getString(StringKey.settings_mobile_network_alert_message.getTranslationName()),
            positiveResId = appNavigator.getString(StringKey.settings_no_wi_fi_alert_continue.getTranslationName()),
            negativeResId = appNavigator.getString(StringKey.settings_no_wi_fi_alert_cancel.getTranslationName()),
            positiveAction = continueAction,
            negativeAction = { mobileNetworkDialog?.dismiss() },
        )
        mobileNetworkDialog?.show(requireActivity().supportFragmentManager, "mobileNetworkDialogTag")
    }

    /**
     * Uses the same tag and field as onRetryClick but a different message.
     */
    override fun onCancelClick(continueAction: () -> Unit) {
        mobileNetworkDialog?.dismiss()
        mobileNetworkDialog = AlertDialogFragment.newInstance(
            messageResId = appNavigator.getString(StringKey.settings_mobile_network_read_alert_message.getTranslationName()),
            positiveResId = appNavigator.getString(StringKey.settings_no_wi_fi_alert_continue.getTranslationName()),
            negativeResId = appNavigator.getString(StringKey.settings_no_wi_fi_alert_cancel.getTranslationName()),
            positiveAction = continueAction,
            negativeAction = { mobileNetworkDialog?.dismiss() },
        )
        mobileNetworkDialog?.show(requireActivity().supportFragmentManager, "mobileNetworkDialogTag")
    }

    /**
     * The presenter calls this to stop or resume the paging listener.
     */
    override fun setEndOfList(endOfList: Boolean) {
        this.endOfList = endOfList
    }

    /**
     * Opens the trial-expired screen with the given mode in its arguments.
     */
    override fun showTrialExpired(mode: AppMode) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.trialExpiredFragment,
                TrialExpiredFragment.newArgs(mode)
            )
        }
    }

    override fun showRegistration() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.registrationWithSocialsFragment)
        }
    }

    override fun showSearchText(searchText: String) {
        setPagingEnabled(false)
        binding.subscriptionView.hide()

        binding.errorView.showNoSearchResults(searchText)
    }

    /**
     * If the item has no group, the id becomes -1, so the link is built from "-1" and the title is
     * empty.
     */
    override fun showPublicationDetails(data: SearchItem) {
        if (isNavigationEnabled()) {
            val description = data.group
            val id = description?.id ?: -1L
            val title = data.group?.name ?: ""
            val link = ContentLink.create(Section.PUBLICATION_GROUPS, id.toString())
            findNavController().navigate(
                R.id.publicationGroupFragment,
                args = MagazineListFragment.newArguments(
                    link,
                    title
                )
            )
        }
    }

    /**
     * Navigates back to the search input only for request code 133 together with result code 367;
     * any other pair is passed to super alone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 133 && resultCode == 367) {
            navigateBackToSearch()
        }
    }

    companion object {
        /**
         * Stores the enum ordinal, so reordering SearchTabType changes which tab a saved argument
         * selects.
         */
        fun newInstance(searchResultType: SearchTabType): SearchTabFragment {
            val fragment = SearchTabFragment()
            val args = Bundle()
            args.putInt("searchResultType", searchResultType.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
