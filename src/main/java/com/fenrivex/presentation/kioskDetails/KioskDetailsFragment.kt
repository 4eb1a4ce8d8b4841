/*
 * Shows a paged grid of libraries for one LibraryType, with a subtitle header, pull-to-refresh,
 * error and empty states, and navigation to other screens. The fragment acts as KioskDetailsView:
 * the presenter pushes content in through showLibraries and addLibraries, paging state through
 * setEndOfList, and loading state through showRefreshing. User actions go back to the presenter:
 * scrolling asks for the next page, swiping refreshes, and tapping a library reports the
 * selection. libraryAdapter and the scroll listener are lateinit and are set only in
 * setupRecyclerView. Any callback that touches them before onViewReady runs would throw
 * UninitializedPropertyAccessException.
 */
package com.fenrivex.presentation.kioskDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.App
import com.fenrivex.AppComponent
import com.fenrivex.ViewIds
import com.fenrivex.common.routing.BookmarkRouter
import com.fenrivex.common.ui.SubscriptionMode
import com.fenrivex.common.ui.isLargeScreen
import com.fenrivex.common.ui.isTablet
import com.fenrivex.common.ui.items.SubtitleItem
import com.fenrivex.common.ui.paging.PagingScrollListener
import com.fenrivex.common.ui.showSnackbar
import com.fenrivex.data.query.DocumentListArguments
import com.fenrivex.data.remote.model.ContentSource
import com.fenrivex.model.common.data.LibraryType
import com.fenrivex.news.R
import com.fenrivex.presentation.common.navigation.AppBarMode
import com.fenrivex.presentation.common.navigation.BaseNavigationFragment
import com.fenrivex.presentation.common.navigation.setupMenu
import com.fenrivex.presentation.common.navigation.titleFor
import com.fenrivex.presentation.common.views.AlertDialogFragment
import com.fenrivex.presentation.common.views.ErrorView
import com.fenrivex.presentation.common.views.SubscriptionView
import com.fenrivex.presentation.documentList.MagazineListFragment
import com.fenrivex.presentation.kiosk.BookmarkParams
import com.fenrivex.presentation.kiosk.Library
import com.fenrivex.presentation.magazine.MagazineFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment

class KioskDetailsFragment() : BaseNavigationFragment<KioskDetailsView, KioskDetailsPresenter>(), KioskDetailsView {

    /**
     * Packs the screen's arguments. The library type travels as its enum ordinal, so the bundle is
     * read back by position in LibraryType.values().
     */
    companion object BundleBuilder {
        private const val LIBRARY_TYPE_BUNDLE = "libraryType"
        private const val LIBRARY_TITLE = "libraryTitle"

        fun createBundle(libraryType: LibraryType, libraryTitle: String): Bundle {
            return Bundle().apply { this.putInt(LIBRARY_TYPE_BUNDLE, libraryType.ordinal); this.putString(LIBRARY_TITLE, libraryTitle) }
        }
    }

    private lateinit var libraryAdapter: LibraryAdapter

    /**
     * The paging listener reads this through isEndOfList. It starts true, and only setEndOfList
     * changes it.
     */
    private var endOfList: Boolean = true
    private lateinit var pagingOnScrollChangedListener: PagingScrollListener
    private lateinit var layoutManager: GridLayoutManager
    private var meteredWiFiDialog: AlertDialogFragment? = null
    private var mobileNetworkDialog: AlertDialogFragment? = null

    /**
     * With no arguments this falls back to FAVORITES. A bundle lacking the key makes getInt return
     * 0, which selects the first enum constant. An ordinal outside values() throws
     * ArrayIndexOutOfBoundsException.
     */
    private val libraryType: LibraryType by lazy {
        arguments?.let {
            val id = it.getInt(LIBRARY_TYPE_BUNDLE);
            return@lazy LibraryType.values()[id]
        } ?: LibraryType.FAVORITES
    }

    /**
     * A missing bundle, or a missing or null title, becomes an empty string.
     */
    private val libraryTitle: String by lazy {
        arguments?.let {
            it.getString(LIBRARY_TITLE)
        } ?: ""
    }

    private val appComponent: AppComponent by lazy {
        App.instance().appComponent()
    }

    /**
     * Each check reads live fragment state rather than a stored copy, so changes from setEndOfList
     * and showRefreshing take effect on the next scroll. isRefreshing calls requireView, so it
     * throws if it runs after the view is gone.
     */
    private fun createPagingListener(): PagingScrollListener {
        return object : PagingScrollListener() {
            override fun isEndOfList(): Boolean {
                return endOfList
            }

            override fun isRefreshing(): Boolean {
                val swipeLayout: SwipeRefreshLayout = requireView().findViewById(ViewIds.swipeToRefreshView)
                return swipeLayout.isRefreshing
            }

            override fun loadNextPage() {
                presenter.loadNextPage()
            }
        }
    }

    /**
     * Example with spanCount 3: a full-width item fills all 3 cells of its row, while the
     * following items sit three to a row.
     */
    private fun createSpanSizeLookup(spanCount: Int): GridLayoutManager.SpanSizeLookup {
        return object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Items of view type 1 span the whole row, all others take one cell
                return if (libraryAdapter.getItemViewType(position) == 1) spanCount else 1
            }
        }
    }

    /**
     * Large screen is checked before tablet, so a device reporting both gets 4 columns, not 3.
     */
    private fun spanCount(): Int {
        return when {
            requireContext().isLargeScreen() -> 4
            requireContext().isTablet() -> 3
            else -> 2
        }
    }

    private fun setupRecyclerView() {
        pagingOnScrollChangedListener = createPagingListener()
        libraryAdapter = LibraryAdapter(emptyList())
        libraryAdapter.setOnLibraryClickListener {
            presenter.onLibrarySelected(it)
        }

        // spanCount() is called again for the lookup. It reads the same context, so the manager
        // and the lookup agree on the column count.
        layoutManager = GridLayoutManager(context, spanCount()).apply {
            spanSizeLookup = createSpanSizeLookup(this@KioskDetailsFragment.spanCount())
        }

        // The scroll listener is attached here and removed again in onDestroyView, so it is
        // registered only while this view exists.
        requireView().findViewById<RecyclerView>(ViewIds.libraryRecyclerView).apply {
            layoutManager = this@KioskDetailsFragment.layoutManager
            adapter = libraryAdapter
            isNestedScrollingEnabled = true
            addOnScrollListener(pagingOnScrollChangedListener)
        }
    }

    private fun setupSwipeRefresh() {
        // Pull-to-refresh hands off to the presenter, which is expected to turn the spinner off
        // later through showRefreshing(false).
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeToRefreshView)
                .setOnRefreshListener {
                    presenter?.refresh()
                }
    }

    private fun setupAppBar() {
        // reset() runs before the subtitle, title and back button are set on the shared app bar,
        // so those values are applied last.
        appBarView().setup(view, AppBarMode.AUTO) {
            reset()
            setSubtitle(libraryTitle)
            setTitle(title = titleFor(this@KioskDetailsFragment))
            showBackButton(true, 13)
        }

        navigationBar().reset()
        // Tapping overflow forces the app bar open so the menu is reachable even when the bar has
        // collapsed on scroll.
        navigationBar().setupMenu(
                onOverflowClicked = {
                    appBarView().setExpanded(true)
                }
        )
    }

    private fun setupSubscriptionView() {
        requireView().findViewById<SubscriptionView>(ViewIds.subscriptionView).setOnButtonClickListener {
            navigateToSubscriptionSelection()
        }
    }


    private fun navigateToSubscriptionSelection() {
        // The navigation actions are defined from kioskDetailsFragment. Once another destination
        // is current, navigating by such an action id throws, so a late or repeated call is
        // dropped here.
        if (isOnThisScreen()) {
            findNavController().navigate(R.id.action_kioskDetailsFragment_to_selectSubscriptionFragment)
        }
    }

    override fun openTrialExpired(mode: SubscriptionMode) {
        if (isOnThisScreen()) {
            findNavController().navigate(
                    R.id.action_kioskDetailsFragment_to_trialExpiredFragment,
                    TrialExpiredFragment.newInstance(mode)
            )
        }
    }

    override fun openRegistrationWithSocials() {
        if (isOnThisScreen()) {
            findNavController().navigate(R.id.action_kioskDetailsFragment_to_registrationWithSocialsFragment)
        }
    }

    /**
     * Any dialog already held in this field is dismissed before the field is replaced, so only one
     * mobile-network dialog is tracked at a time. Cancel dismisses the dialog through the field,
     * not through a captured local.
     */
    override fun showMobileNetworkAlert(continueAction: () -> Unit) {
        mobileNetworkDialog?.dismiss()

        mobileNetworkDialog = AlertDialogFragment.newInstance(
                message = R.string.settings_mobile_network_alert_message,
                positiveButtonText = R.string.settings_no_wi_fi_alert_continue,
                negativeButtonText = R.string.settings_no_wi_fi_alert_cancel,
                positiveAction = continueAction,
                negativeAction = { mobileNetworkDialog?.dismiss() }
        )

        mobileNetworkDialog?.apply {
            show(this@KioskDetailsFragment.requireActivity().supportFragmentManager, "mobileNetworkDialogTag")
        }
    }

    /**
     * Shares both the field and the tag with showMobileNetworkAlert, so this read alert and the
     * download alert replace each other.
     */
    override fun showMobileNetworkReadAlert(continueAction: () -> Unit) {
        mobileNetworkDialog?.dismiss()

        mobileNetworkDialog = AlertDialogFragment.newInstance(
                message = R.string.settings_mobile_network_read_alert_message,
                positiveButtonText = R.string.settings_no_wi_fi_alert_continue,
                negativeButtonText = R.string.settings_no_wi_fi_alert_cancel,
                positiveAction = continueAction,
                negativeAction = { mobileNetworkDialog?.dismiss() }
        )

        mobileNetworkDialog?.apply {
            show(this@KioskDetailsFragment.requireActivity().supportFragmentManager, "mobileNetworkDialogTag")
        }
    }

    /**
     * Uses its own field and tag, so it does not dismiss or replace an open mobile-network dialog.
     */
    override fun showMeteredWiFiDialog(continueAction: () -> Unit) {
        meteredWiFiDialog?.dismiss()

        meteredWiFiDialog = AlertDialogFragment.newInstance(
                title = R.string.settings_limited_wi_fi_alert_title,
                message = R.string.settings_limited_wi_fi_alert_message,
                positiveButtonText = R.string.settings_no_wi_fi_alert_continue,
                negativeButtonText = R.string.settings_no_wi_fi_alert_cancel,
                positiveAction = continueAction,
                negativeAction = { meteredWiFiDialog?.dismiss() }
        )

        meteredWiFiDialog?.apply {
            show(this@KioskDetailsFragment.requireActivity().supportFragmentManager, "meteredWiFiDialogTag")
        }
    }

    /**
     * Reading libraryType here triggers the lazy parse of the arguments bundle.
     */
    override fun createPresenter(): KioskDetailsPresenter {
        return KioskDetailsPresenter(libraryType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fr_library, container, false)
    }

    /**
     * Compares destination ids, so the result is false while any other destination is on top,
     * including screens opened from here.
     */
    override fun isOnThisScreen() = findNavController().currentDestination?.id == R.id.kioskDetailsFragment

    /**
     * The recycler view is set up after the swipe layout but before any list content can arrive,
     * because showLibraries and addLibraries depend on libraryAdapter.
     */
    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        setupAppBar()
        setupSwipeRefresh()
        setupRecyclerView()
        setupSubscriptionView()
    }

    override fun setEndOfList(endOfList: Boolean) {
        this.endOfList = endOfList
    }

    override fun showRefreshing(show: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeToRefreshView).isRefreshing = show
    }

    /**
     * Replaces the whole list with a subtitle header followed by the libraries. For example, 5
     * libraries become 6 items, with the header at position 0 and the libraries at 1 to 5. It also
     * hides the error and subscription views left over from an earlier state.
     */
    override fun showLibraries(subtitle: String?, libraries: List<Library>) {
        requireView().findViewById<ErrorView>(ViewIds.errorView).hide()
        requireView().findViewById<SubscriptionView>(ViewIds.subscriptionView).hide()

        val items = mutableListOf<Any>()
        items.add(SubtitleItem(subtitle))
        items.addAll(libraries)

        libraryAdapter.setItems(items)
    }

    /**
     * Appends a further page without a new header, after the items that showLibraries placed.
     */
    override fun addLibraries(libraries: List<Library>) {
        libraryAdapter.addItems(libraries)
    }

    /**
     * The snackbar is anchored to the list, and the list content is kept. This differs from
     * showNetworkError, which switches to the full error view.
     */
    override fun showNoConnectivityError() {
        val snackbar = Snackbar.make(requireView().findViewById<RecyclerView>(ViewIds.libraryRecyclerView), R.string.error_no_connectivity_toast_title, Snackbar.LENGTH_SHORT)
        snackbar.showSnackbar(true)
    }

    override fun showNoDataError() {
        val snackbar = Snackbar.make(requireView().findViewById<RecyclerView>(ViewIds.libraryRecyclerView), R.string.error_no_data_toast_title, Snackbar.LENGTH_SHORT)
        snackbar.showSnackbar(true)
    }

    /**
     * The error view's retry action triggers the same presenter refresh as pull-to-refresh.
     */
    override fun showServerError() {
        requireView().findViewById<SubscriptionView>(ViewIds.subscriptionView).hide()
        requireView().findViewById<ErrorView>(ViewIds.errorView).showServerError {
            presenter?.refresh()
        }
    }

    override fun showNetworkError() {
        requireView().findViewById<SubscriptionView>(ViewIds.subscriptionView).hide()
        requireView().findViewById<ErrorView>(ViewIds.errorView).showNetworkError {
            presenter?.refresh()
        }
    }

    /**
     * Clears every item, the subtitle header included, and shows the subscription view. Its button
     * leads to subscription selection.
     */
    override fun showEmptyState() {
        requireView().findViewById<ErrorView>(ViewIds.errorView).hide()
        libraryAdapter.setItems(emptyList())
        requireView().findViewById<SubscriptionView>(ViewIds.subscriptionView).show()
    }

    override fun openMagazine(magazineId: String, magazineTitle: String) {
        if (isOnThisScreen()) {
            findNavController().navigate(R.id.action_kioskDetailsFragment_to_magazineFragment,
                    MagazineFragment.newInstance(magazineId, magazineTitle))
        }
    }

    /**
     * The first five arguments are passed by position, and only documentTitle by name.
     */
    override fun openBookmark(bookmarkParams: BookmarkParams) {
        if (isOnThisScreen()) {
            bookmarkRouter().navigate(this, BookmarkRouter.Arguments(bookmarkParams.documentId, bookmarkParams.documentUrl, bookmarkParams.coverUrl, bookmarkParams.pageNumber,

                    bookmarkParams.bookmarkId, documentTitle = bookmarkParams.documentTitle))
        }
    }

    /**
     * The group id arrives as a String but must be a Long for the document list arguments. An id
     * such as "abc" parses to null, and no navigation happens.
     */
    override fun openPublicationGroup(publicationGroupId: String, publicationGroupName: String) {
        val groupId = publicationGroupId.toLongOrNull()

        if (isOnThisScreen() && groupId != null) {
            val bundle = DocumentListArguments.create(type = ContentSource.PUBLICATION_GROUPS, id = groupId)
            findNavController().navigate(R.id.action_kioskDetailsFragment_to_documentListFragment, MagazineListFragment.newInstance(bundle, publicationGroupName))
        }
    }

    /**
     * The listener is removed before super.onDestroyView(), while requireView() still returns the
     * view.
     */
    override fun onDestroyView() {
        requireView().findViewById<RecyclerView>(ViewIds.libraryRecyclerView).removeOnScrollListener(pagingOnScrollChangedListener)
        super.onDestroyView()
    }
}
