/*
 * Shows the kiosk screen: a vertical list of library lists with pull-to-refresh, plus error, empty
 * and subscription states, and it acts as the view that KioskPresenter drives. The presenter
 * pushes states through the KioskView methods, and user input goes back through the presenter
 * (reload, list and library clicks). Every view is looked up on demand with requireView(), so
 * these callbacks must only arrive while the fragment's view exists. Each navigation call first
 * checks that the nav controller is still on the kiosk destination, because the kiosk actions are
 * only defined from there. A pendingReload flag carries a deferred app bar refresh from handleBack
 * to the next back stack change.
 */
package com.fenrivex.presentation.kiosk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.common.Conversions
import com.fenrivex.data.link.DocumentLink
import com.fenrivex.data.model.source.ContentSource
import com.fenrivex.news.R
import com.fenrivex.presentation.common.navigation.AppBarMode
import com.fenrivex.presentation.common.navigation.BaseNavigationFragment
import com.fenrivex.presentation.common.navigation.navigationState
import com.fenrivex.presentation.common.views.AlertDialogFragment
import com.fenrivex.presentation.common.views.ErrorView
import com.fenrivex.presentation.common.views.SubscriptionView
import com.fenrivex.presentation.documentList.MagazineListFragment
import com.fenrivex.presentation.kioskDetails.KioskDetailsFragment
import com.fenrivex.presentation.magazine.MagazineFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import com.fenrivex.ui.bookmark.BookmarkService
import com.fenrivex.ui.common.SubscriptionMode
import com.fenrivex.ui.common.showWithBottomOffset

class KioskFragment : BaseNavigationFragment<KioskView, KioskPresenter>(), KioskView {

    override fun createPresenter(): KioskPresenter = KioskPresenter()

    /**
     * Assigned in setupLibrariesList during onViewCreated; reading it before then throws because
     * it is lateinit.
     */
    private lateinit var libraryListsLayoutManager: LinearLayoutManager

    /**
     * Built on the first bindLibraryLists call and reused afterwards, so click listeners are
     * attached only once.
     */
    private var libraryListsAdapter: LibraryListsAdapter? = null
    /**
     * Set by handleBack when the app bar is expanded; the onBackStackChanged callback then applies
     * the navigation state once and clears it.
     */
    private var pendingReload : Boolean = false
    /**
     * Kept so a repeated request can dismiss the earlier dialog before showing a new one, leaving
     * one dialog of this kind on screen.
     */
    private var limitedWifiDialog: AlertDialogFragment? = null
    /**
     * Shared by both mobile network dialogs, so showing either one dismisses whichever of the two
     * is already open.
     */
    private var mobileNetworkDialog: AlertDialogFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fr_kiosk, container, false)
    }

    /**
     * The list is set up before anything can bind data, so the layout manager and divider are in
     * place when the first adapter arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupNavigation()
        setupRefresh()
        setupLibrariesList()
        setupSubscription()
    }

    override fun setRefreshing(show: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshView).isRefreshing = show
    }

    /**
     * Clears the list rather than hiding it, so a later showLibraries refills the same adapter.
     */
    override fun showEmpty() {
        requireView().findViewById<ErrorView>(R.id.errorView).hide()
        libraryListsAdapter?.setItems(emptyList())
        requireView().findViewById<SubscriptionView>(R.id.subscriptionView).showEmpty()
    }

    override fun showNoConnectivity() {
        Snackbar.make(requireView().findViewById(R.id.librariesListView), R.string.error_no_connectivity_toast_title, Snackbar.LENGTH_SHORT)
                .showWithBottomOffset(true)
    }

    override fun showNoData() {
        Snackbar.make(requireView().findViewById(R.id.librariesListView), R.string.error_no_data_toast_title, Snackbar.LENGTH_SHORT)
                .showWithBottomOffset(true)
    }

    /**
     * The positive button runs the caller's action; the negative button only dismisses, so the
     * action never runs on cancel.
     */
    override fun showMeteredWifiDialog(continueAction: () -> Unit) {
        limitedWifiDialog?.dismiss()
        limitedWifiDialog = AlertDialogFragment.newInstance(title = R.string.settings_limited_wi_fi_alert_title,
                message = R.string.settings_limited_wi_fi_alert_message, positiveButton = R.string.settings_no_wi_fi_alert_continue,
                negativeButton = R.string.settings_no_wi_fi_alert_cancel, onPositive = continueAction, onNegative = { limitedWifiDialog?.dismiss() })
        limitedWifiDialog?.show(requireActivity().supportFragmentManager, "meteredWiFiDialogTag")
    }

    override fun showMobileNetworkDialog(continueAction: () -> Unit) {
        mobileNetworkDialog?.dismiss()
        mobileNetworkDialog = AlertDialogFragment.newInstance(message = R.string.settings_mobile_network_alert_message,
                positiveButton = R.string.settings_no_wi_fi_alert_continue, negativeButton = R.string.settings_no_wi_fi_alert_cancel,
                onPositive = continueAction, onNegative = { mobileNetworkDialog?.dismiss() })
        mobileNetworkDialog?.show(requireActivity().supportFragmentManager, "mobileNetworkDialogTag")
    }

    override fun showMobileNetworkReadDialog(continueAction: () -> Unit) {
        mobileNetworkDialog?.dismiss()
        mobileNetworkDialog = AlertDialogFragment.newInstance(message = R.string.settings_mobile_network_read_alert_message,
                positiveButton = R.string.settings_no_wi_fi_alert_continue, negativeButton = R.string.settings_no_wi_fi_alert_cancel,
                onPositive = continueAction, onNegative = { mobileNetworkDialog?.dismiss() })
        mobileNetworkDialog?.show(requireActivity().supportFragmentManager, "mobileNetworkDialogTag")
    }

    /**
     * Both error variants hide the subscription view and retry through the presenter; they differ
     * only in the ErrorView style.
     */
    override fun showError() {
        requireView().findViewById<SubscriptionView>(R.id.subscriptionView).hide()
        requireView().findViewById<ErrorView>(R.id.errorView).showRetry { presenter?.reload() }
    }

    override fun showErrorRetry() {
        requireView().findViewById<SubscriptionView>(R.id.subscriptionView).hide()
        requireView().findViewById<ErrorView>(R.id.errorView).showConnectionRetry { presenter?.reload() }
    }

    /**
     * If the app bar is expanded, applying the navigation state is postponed until the next back
     * stack change; otherwise it is applied at once and any earlier postponed request is dropped.
     */
    override fun handleBack() {
        navigationBar.clearFocus()
        val shouldScrollToTop = appBar.isExpanded()
        if (shouldScrollToTop) {
            pendingReload = true
        } else {
            setupAppBar()
            pendingReload = false
        }
    }

    override fun reloadData() {
        navigationBar.refresh()
    }

    override fun showLibraries(libraryLists: List<LibraryList>) {
        requireView().findViewById<ErrorView>(R.id.errorView).hide()
        requireView().findViewById<SubscriptionView>(R.id.subscriptionView).hide()
        bindLibraryLists(libraryLists)
    }

    /**
     * On the first call the RecyclerView has no adapter, so one is created, attached and given its
     * click listeners. Later calls reattach the stored adapter and replace its items, which keeps
     * the listeners from the first call.
     */
    private fun bindLibraryLists(libraryLists: List<LibraryList>) {
        if (requireView().findViewById<RecyclerView>(R.id.librariesListView).adapter == null) {
            libraryListsAdapter = LibraryListsAdapter(libraryLists)
            requireView().findViewById<RecyclerView>(R.id.librariesListView).adapter = libraryListsAdapter
            libraryListsAdapter?.setListeners({ presenter.onLibraryListClick(it) }, { presenter.onLibraryClick(it) })
        } else {
            libraryListsAdapter?.run {
                requireView().findViewById<RecyclerView>(R.id.librariesListView).adapter = libraryListsAdapter
                setItems(libraryLists)
            } ?: libraryListsAdapter?.setItems(libraryLists)
        }
    }

    /**
     * The back stack callback resets search, back button and title each time this screen's stack
     * changes, and it is where a postponed app bar refresh from handleBack is finally applied.
     */
    private fun setupNavigation() {
        appBar.setupNavigation(view, visibility = AppBarMode.FIXED,
                onBackStackChanged = {
                    clearSearch()
                    showBackButton(true, 13)
                    setTitle(R.string.kiosk_title)

                    if(pendingReload) {
                        setupAppBar()
                        pendingReload = false
                    }
                }
        )
        navigationBar.onSettingsClicked {
            appBar.setExpanded(true)
        }
        // Home expands the app bar and jumps the list back to its first row.
        navigationBar.onHomeClicked {
            appBar.setExpanded(true)
            requireView().findViewById<RecyclerView>(R.id.librariesListView).scrollToPosition(0)
        }
    }

    private fun setupRefresh() {
        // Pull-to-refresh asks the presenter to reload; the spinner stays until the presenter
        // calls setRefreshing(false).
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshView).setOnRefreshListener { presenter?.reload() }
    }

    private fun setupLibrariesList() {
        libraryListsLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.librariesListView).layoutManager = libraryListsLayoutManager
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // The non-null assertion throws if the divider drawable cannot be loaded.
        itemDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.div_home_exploer)!!)
        requireView().findViewById<RecyclerView>(R.id.librariesListView).addItemDecoration(itemDecoration)
    }

    private fun setupSubscription() {
        requireView().findViewById<SubscriptionView>(R.id.subscriptionView).setOnButtonClickListener { openSelectSubscription() }
    }

    /**
     * Rebuilds the app bar from the current navigation state; used both directly and through the
     * deferred pendingReload path.
     */
    private fun setupAppBar() {
        appBar.applyState(state = navigationState())
    }

    /**
     * Every open method is guarded by isOnKioskScreen, so a second tap after navigation has
     * already left the kiosk does not fire a kiosk action from another destination.
     */
    private fun openSelectSubscription() {
        if (isOnKioskScreen()) {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_kioskFragment_to_selectSubscriptionFragment
            )
        }
    }

    override fun openLibraryList(libraryList: LibraryList) {
        if (isOnKioskScreen()) {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_kioskFragment_to_libraryListFragment,
                KioskDetailsFragment.newInstance(libraryList.id, libraryList.name)
            )
        }
    }

    /**
     * Hands the bookmark parameters to the shared bookmark navigator as a request; position, page
     * and subtitle are passed by name.
     */
    override fun openBookmark(bookmarkParams: BookmarkParams) {
        if (isOnKioskScreen()) {
            bookmarkNavigator.open(
                this,
                BookmarkService.Request(
                    bookmarkParams.magazineId,
                    bookmarkParams.magazineTitle,
                    bookmarkParams.libraryId,
                    position = bookmarkParams.position,
                    page = bookmarkParams.page,
                    subtitle = bookmarkParams.subtitle))
        }
    }

    override fun openPublicationGroup(publicationGroupId: String, publicationGroupName: String) {
        // The string id is converted before the destination check, so the conversion runs even
        // when navigation is then skipped.
        val id = Conversions.toLong(publicationGroupId)
        if (isOnKioskScreen()) {
            // The id is wrapped as a publication group source, so the document list shows that
            // group's documents under the given name.
            val documentLink = DocumentLink.DocumentListArguments.create(ContentSource.PUBLICATION_GROUPS, id)
            NavHostFragment.findNavController(this).navigate(
                R.id.action_kioskFragment_to_documentListFragment,
                MagazineListFragment.newInstance(documentLink, publicationGroupName)
            )
        }
    }

    override fun openRegistration() {
        if (isOnKioskScreen()) {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_kioskFragment_to_registrationWithSocialsFragment
            )
        }
    }

    override fun openTrialExpired(mode: SubscriptionMode) {
        if (isOnKioskScreen()) {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_kioskFragment_to_trialExpiredFragment,
                TrialExpiredFragment.newInstance(mode)
            )
        }
    }

    override fun openMagazine(magazineId: String, magazineTitle: String) {
        if (isOnKioskScreen()) {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_kioskFragment_to_magazineFragment,
                MagazineFragment.newInstance(magazineId, magazineTitle)
            )
        }
    }

    /**
     * Returns false when the controller has no current destination as well as when another
     * destination is on top.
     */
    override fun isOnKioskScreen(): Boolean {
        return NavHostFragment.findNavController(this).currentDestination?.id == R.id.kioskFragment
    }

}
