/*
 * Shows one library list (favorites, bookmarks, follows or hidden titles, chosen by LibraryType)
 * as a grid, and acts as the LibrariesView that LibraryListPresenter drives. The presenter pushes
 * data through showLibraries, replaceLibraries, updateLibrary and removeLibrary. It switches the
 * screen between the list, the error view and the subscription view, and asks for confirmation
 * through snackbars and dialogs. User gestures go back to it through adapter callbacks, the
 * swipe-refresh listener and a paging scroll listener. That listener reads the endOfList flag,
 * which the presenter sets through setEndOfList. The binding exists only between onCreateView and
 * onDestroyView, and libraryAdapter must be set up in setupRecyclerView before any presenter call
 * that touches the adapter.
 */
package app.library.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import app.base.BaseAppBarFragment
import app.databinding.ListWithErrorSwipeBinding
import app.docviewer.navigation.DocumentNavigator
import app.dto.Section
import app.list.HeaderItemViewData
import app.list.ListItem
import app.magazine.repository.ContentLink
import scrolling.ScrollEndListener
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppMode
import app.util.isLandscapeTablet
import app.util.isPortraitTablet
import app.util.getColorCompat
import app.util.openInBrowser
import app.util.showSnackbar
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.model.common.data.LibraryType
import com.fenrivex.presentation.common.views.AlertDialogFragment
import com.fenrivex.presentation.documentList.MagazineListFragment
import app.library.BookmarkParams
import app.library.BookmarksItemViewData
import app.library.FavoritesItemViewData
import app.library.FollowsItemViewData
import app.library.HiddenTitlesItemViewData
import app.library.LibraryItem
import com.fenrivex.presentation.magazine.MagazineFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment

class LibraryFragment : BaseAppBarFragment<LibrariesView, LibraryListPresenter>(), LibrariesView {

    companion object FragmentFactory {

        /**
         * Stores the enum ordinal, not its name, so libraryTypeLazy must map it back by index and
         * the mapping depends on the declaration order of LibraryType.
         */
        fun createArguments(libraryType: LibraryType): Bundle {
            val args = Bundle()
            args.putInt("libraryType", libraryType.ordinal)
            return args
        }

        /**
         * Arguments are set before the fragment is returned, so the lazy libraryType read by
         * createPresenter sees the requested type.
         */
        fun newInstance(libraryType: LibraryType): LibraryFragment {
            val args = createArguments(libraryType)
            val fragment = LibraryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var libraryAdapter: LibraryAdapter
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var pagingOnScrollChangedListener: ScrollEndListener
    /**
     * Kept so a new dialog can dismiss the previous one first, and so the dialog's own negative
     * action can dismiss it.
     */
    private var meteredWiFiDialog: AlertDialogFragment? = null
    /**
     * Shared by confirmContinue and confirmDelete, so opening either one dismisses a dialog
     * already shown by the other, and both use the same fragment tag.
     */
    private var mobileNetworkDialog: AlertDialogFragment? = null

    private var binding: ListWithErrorSwipeBinding? = null

    /**
     * Throws NullPointerException if read before onCreateView assigns the binding or after
     * onDestroyView clears it.
     */
    private val requireBinding get() = binding!!

    /**
     * A getter, so it is evaluated again on each read. For example, a landscape tablet gives 4
     * columns, a portrait tablet 3 and a phone 2.
     */
    private val computeSpanCount get():Int = when {
        requireContext().isLandscapeTablet() -> 4
        requireContext().isPortraitTablet() -> 3
        else -> 2
    }

    /**
     * Read on first access only. If arguments exist but lack the key, getInt returns 0, which
     * selects the first LibraryType constant. If arguments are null, the result is FAVORITES.
     */
    private val libraryTypeLazy = lazy {
        val params = arguments
        if (params != null) {
            LibraryType.values()[params.getInt("libraryType")]
        } else {
            LibraryType.FAVORITES
        }
    }

    private val libraryType by libraryTypeLazy

    private val repositoryLazy = lazy { AppContainer.instance.imageLoader }

    private val imageLoader by repositoryLazy

    /**
     * Starts as true and is replaced by the presenter through setEndOfList. The paging listener
     * returns it from isLoading.
     */
    private var endOfList = true

    /**
     * onReachEnd asks the presenter for the next page. The listener's two checks report the
     * endOfList flag and the swipe-refresh state, and these decide whether onReachEnd fires.
     */
    private fun createScrollListener(): ScrollEndListener {
        return object : ScrollEndListener() {
            override fun isLoading(): Boolean {
                return endOfList
            }

            override fun isFinished(): Boolean {
                return requireBinding.swipeRefreshLayout.isRefreshing
            }

            override fun onReachEnd() {
                presenter.loadNextPage()
            }
        }
    }

    private fun createSpanSizeLookup(spanCount: Int): GridLayoutManager.SpanSizeLookup {
        return object : GridLayoutManager.SpanSizeLookup() {
            /**
             * With a span count of 4, an item of view type 1 or 3 takes all 4 columns, and every
             * other item takes 1, so four cards share a row.
             */
            override fun getSpanSize(position: Int): Int {
                // View types 1 and 3 fill the whole row
                return when (libraryAdapter.getItemViewType(position)) {
                    1, 3 -> spanCount
                    else -> 1
                }
            }
        }
    }

    /**
     * The scroll listener is created here because onDestroyView later removes this same instance.
     * libraryAdapter must exist before the span lookup runs, because the lookup asks the adapter
     * for view types.
     */
    private fun setupRecyclerView() {
        pagingOnScrollChangedListener = createScrollListener()

        libraryAdapter = LibraryAdapter(emptyList(), computeSpanCount)
        // The menu and remove callbacks are presenter method references, so taps in the adapter
        // reach the presenter without passing through this fragment.
        libraryAdapter.setListeners(
            presenter::showLibraryMenu,
            presenter::removeLibraryItemAt
        )

        // computeSpanCount is read separately for the adapter, the layout manager and the lookup.
        // All three get the same value because they are read during one setup.
        layoutManager = GridLayoutManager(context, computeSpanCount)
        layoutManager.spanSizeLookup = createSpanSizeLookup(computeSpanCount)

        requireBinding.recyclerView.layoutManager = layoutManager
        requireBinding.recyclerView.adapter = libraryAdapter
        requireBinding.recyclerView.isNestedScrollingEnabled = true
        requireBinding.recyclerView.addOnScrollListener(pagingOnScrollChangedListener)
    }

    private fun setupRefresh() {
        // A pull-to-refresh runs the same reload as the retry actions of the error and
        // subscription views.
        requireBinding.swipeRefreshLayout.setOnRefreshListener {
            onRefresh()
        }
    }

    private fun onRefresh() {
        presenter?.refreshLibraries()
    }

    /**
     * Each undo handler hands the removed item and its former position back to the presenter,
     * which restores it there.
     */
    private fun onHiddenTitleUndo(position: Int, hiddenTitleItem: HiddenTitlesItemViewData, view: View) {
        presenter.restoreLibraryItemAt(position, hiddenTitleItem)
    }

    private fun onBookmarkUndo(position: Int, bookmarksItem: BookmarksItemViewData, view: View) {
        presenter.restoreLibraryItemAt(position, bookmarksItem)
    }

    private fun onFollowUndo(position: Int, followsItem: FollowsItemViewData, view: View) {
        presenter.restoreLibraryItemAt(position, followsItem)
    }

    private fun onFavoriteUndo(position: Int, favoriteItem: FavoritesItemViewData, view: View) {
        presenter.restoreLibraryItemAt(position, favoriteItem)
    }

    /**
     * Installs bottom bar listeners: selecting any tab expands the app bar, and reselecting the
     * kiosk tab scrolls the list back to its first item.
     */
    override fun showLoading() {
        bottomBar.setOnSelectListener(
            onAny = {
                appBar.setExpanded(true)
            }
        )

        bottomBar.setOnReselectListener(
            onKiosk = {
                requireBinding.recyclerView.scrollToPosition(0)
            }
        )
    }

    /**
     * Refresh is wired before the RecyclerView is built. Both must finish before the presenter
     * calls methods that use libraryAdapter, because it is lateinit.
     */
    override fun onViewBound(rootView: View, savedInstanceState: Bundle?) {
        bottomBar.reselectCurrentTab()
        setupRefresh()
        setupRecyclerView()
    }

    override fun removeLibrary(id: String) {
        libraryAdapter.removeItem(id)
    }

    /**
     * The long snackbar leaves time for the undo action, which restores favoriteItem at position.
     */
    override fun updateFavorite(position: Int, favoriteItem: FavoritesItemViewData) {
        val snackbar = Snackbar.make(
            requireBinding.container,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_kiosk_remove_favorite_message)),
            Snackbar.LENGTH_LONG
        )

        snackbar
            .setActionTextColor(requireContext().getColorCompat(R.color.mk_apptheme_primary))
            .setAction(
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_kiosk_undo_action))
            ) { view -> onFavoriteUndo(position, favoriteItem, view) }.show()
    }

    override fun navigateToTrialExpired(mode: AppMode) {
        if (isNavigationEnabled()) {
            val arguments = TrialExpiredFragment.newArgs(mode)
            findNavController().navigate(R.id.header_trial, arguments)
        }
    }

    /**
     * The list and the subscription view are hidden or shown before the data is swapped. A header
     * carrying the subtitle is always put at position 0, so 5 libraries become 6 adapter items.
     */
    override fun showLibraries(
        subtitle: String?,
        libraries: List<ListItem>
    ) {
        requireBinding.errorView.hide()
        requireBinding.subscriptionView.hide()
        requireBinding.recyclerView.visibility = View.VISIBLE
        val items = mutableListOf<ListItem>().apply {
            add(HeaderItemViewData(subtitle))
            addAll(libraries)
        }
        libraryAdapter.replaceItems(items)
    }

    /**
     * Only stores the flag. It takes effect the next time the scroll listener checks it.
     */
    override fun setEndOfList(endOfList: Boolean) {
        this.endOfList = endOfList
    }

    override fun showMagazineGroup(magazineId: String, groupName: String?) {
        if (isNavigationEnabled()) {
            val arguments = MagazineFragment.newArguments(magazineId, groupName)
            findNavController().navigate(R.id.header_magazine, arguments)
        }
    }

    /**
     * Builds the same undo snackbar as updateFavorite, but with the hidden-title message and
     * restore path.
     */
    override fun updateHiddenTitle(position: Int, hiddenTitleItem: HiddenTitlesItemViewData) {
        val snackbar = Snackbar.make(
            requireBinding.container,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_kiosk_remove_hidden_title_message)),
            Snackbar.LENGTH_LONG
        )

        snackbar
            .setActionTextColor(requireContext().getColorCompat(R.color.mk_apptheme_primary))
            .setAction(
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_kiosk_undo_action))
            ) { view -> onHiddenTitleUndo(position, hiddenTitleItem, view) }
            .show()
    }

    /**
     * Builds the same undo snackbar pattern for a removed bookmark.
     */
    override fun updateBookmark(position: Int, bookmarksItem: BookmarksItemViewData) {
        val snackbar = Snackbar.make(
            requireBinding.container,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_kiosk_remove_bookmark_message)),
            Snackbar.LENGTH_LONG
        )

        snackbar
            .setActionTextColor(requireContext().getColorCompat(R.color.mk_apptheme_primary))
            .setAction(
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_kiosk_undo_action))
            ) { view -> onBookmarkUndo(position, bookmarksItem, view) }.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false, because the fragment framework attaches the returned
        // root view itself.
        binding = ListWithErrorSwipeBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun setProgressVisible(show: Boolean) {
        // Drives the same swipe-refresh spinner that the paging listener checks.
        requireBinding.swipeRefreshLayout.setRefreshing(show)
    }

    /**
     * Copies every bookmark field into DocumentNavigator.Params, so the document opens at
     * bookmarkedPage with the stored cover and its size.
     */
    override fun showBookmarks(bookmarkParams: BookmarkParams) {
        if (isNavigationEnabled()) {
            appServices.open(
                fragment = this,
                params = DocumentNavigator.Params(
                    documentId = bookmarkParams.magazineId,
                    groupName = bookmarkParams.groupName,
                    publicationIssueTitle = bookmarkParams.publicationIssueTitle,
                    page = bookmarkParams.bookmarkedPage,
                    documentUrl = bookmarkParams.documentUrl,
                    documentFileSize = bookmarkParams.documentFileSize,
                    documentCover = bookmarkParams.bookmarkCover,
                    coverWidth = bookmarkParams.coverWidth,
                    coverHeight = bookmarkParams.coverHeight,
                )
            )
        }
    }

    /**
     * Shows the no-data message in a short snackbar, without touching the list or error view.
     */
    override fun showEmpty() {
        val snackbar = Snackbar.make(
            requireBinding.container,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_data_toast_title)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    /**
     * Despite its name, shows the no-connectivity message in a short snackbar.
     */
    override fun hideEmpty() {
        val snackbar = Snackbar.make(
            requireBinding.container,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_connectivity_toast_title)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    /**
     * The scroll listener and adapter are detached while the binding is still set. The binding is
     * cleared only after super.onDestroyView, so no later call keeps the destroyed views.
     */
    override fun onDestroyView() {
        requireBinding.recyclerView.removeOnScrollListener(pagingOnScrollChangedListener)
        requireBinding.recyclerView.adapter = null
        super.onDestroyView()
        binding = null
    }

    /**
     * Shows the maintenance message as a short snackbar.
     */
    override fun showRetry() {
        val snackbar = Snackbar.make(
            requireBinding.container,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_maintenance_view_message)),
            Snackbar.LENGTH_SHORT
        )

        snackbar.showSnackbar(true)
    }

    override fun showGroupDetails(publicationGroupId: String, publicationGroupName: String) {
        // A non-numeric id such as "abc" gives null, and then nothing is opened. "42" becomes 42L
        // and opens that publication group.
        val groupId = publicationGroupId.toLongOrNull()

        if (isNavigationEnabled() && groupId != null) {
            val content = ContentLink.create(
                section = Section.PUBLICATION_GROUPS,
                contentId = groupId
            )

            val arguments = MagazineListFragment.newArguments(
                link = content,
                title = publicationGroupName
            )

            findNavController().navigate(R.id.header_issue_magazine_list, arguments)
        }
    }

    /**
     * Reading libraryType here triggers the lazy read of arguments, so the arguments must already
     * be set.
     */
    override fun createPresenter(): LibraryListPresenter {
        return LibraryListPresenter(libraryType)
    }

    override fun hideRetry() {
        // Sends the user to the store's subscription management page in an external browser.
        val url = "https://play.google.com/store/account/subscriptions"
        requireContext().openInBrowser(url)
    }

    /**
     * Hides the list and shows the no-data error view. Its action reloads the libraries.
     */
    override fun showContent() {
        requireBinding.recyclerView.visibility = View.GONE
        requireBinding.subscriptionView.hide()
        requireBinding.errorView.showNoData { presenter?.refreshLibraries() }
    }

    /**
     * Shows the unable-to-process message as a short snackbar.
     */
    override fun clearFavorites() {
        val snackbar = Snackbar.make(
            requireBinding.container,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_unable_to_process)),
            Snackbar.LENGTH_SHORT
        )

        snackbar.showSnackbar(true)
    }

    /**
     * Same layout switch as showContent, but with the no-connectivity state.
     */
    override fun showOffline() {
        requireBinding.recyclerView.visibility = View.GONE
        requireBinding.subscriptionView.hide()
        requireBinding.errorView.showNoConnectivity { presenter?.refreshLibraries() }
    }

    override fun showErrorMessage(errorMessage: String) {
        val snackbar = Snackbar.make(
            requireBinding.container,
            errorMessage,
            Snackbar.LENGTH_SHORT
        )

        snackbar.showSnackbar(true)
    }

    /**
     * Same layout switch, with the maintenance state.
     */
    override fun hideOffline() {
        requireBinding.recyclerView.visibility = View.GONE
        requireBinding.subscriptionView.hide()
        requireBinding.errorView.showMaintenance { presenter?.refreshLibraries() }
    }

    override fun updateLibrary(position: Int, library: LibraryItem) {
        // Inserts the single item at position in the adapter.
        libraryAdapter.insertItem(position, library)
    }

    /**
     * Empties the adapter, so no stale rows return when the list is shown again. The
     * canceled-web-subscription view's action asks the presenter to check the platform instead of
     * reloading.
     */
    override fun showSignIn() {
        requireBinding.recyclerView.visibility = View.GONE
        requireBinding.errorView.hide()
        libraryAdapter.replaceItems(emptyList())
        requireBinding.subscriptionView.showCanceledWebSubscription { presenter.checkPlatform() }
    }

    /**
     * Same reset as showSignIn. The no-active-subscription state is shown with no action attached.
     */
    override fun hideSignIn() {
        requireBinding.recyclerView.visibility = View.GONE
        requireBinding.errorView.hide()
        libraryAdapter.replaceItems(emptyList())
        requireBinding.subscriptionView.showNoActiveSubscription()
    }

    /**
     * The user-blocked view's action reloads from the first page.
     */
    override fun refreshList() {
        requireBinding.recyclerView.visibility = View.GONE
        requireBinding.errorView.hide()
        libraryAdapter.replaceItems(emptyList())
        requireBinding.subscriptionView.showUserBlocked { presenter?.refreshLibraries() }
    }

    override fun showContinueDialog(continueAction: () -> Unit) {
        // Any earlier dialog is dismissed before the field is overwritten, so at most one dialog
        // from this field stays open.
        meteredWiFiDialog?.dismiss()
        meteredWiFiDialog = AlertDialogFragment.newInstance(
            titleResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_limited_wi_fi_alert_title)),
            messageResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_limited_wi_fi_alert_message)),
            positiveResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_no_wi_fi_alert_continue)),
            negativeResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_no_wi_fi_alert_cancel)),
            positiveAction = continueAction,
            negativeAction = {
                meteredWiFiDialog?.dismiss()
            }
        )

        // The dialog is shown on the activity's fragment manager, not this fragment's child
        // manager.
        meteredWiFiDialog?.show(requireActivity().supportFragmentManager, "meteredWiFiDialogTag")
    }

    /**
     * Shows the action-undone message as a short snackbar.
     */
    override fun dismissDialog() {
        val snackbar = Snackbar.make(
            requireBinding.container,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_kiosk_action_undone_message)),
            Snackbar.LENGTH_SHORT
        )

        snackbar.showSnackbar(true)
    }

    override fun replaceLibraries(libraries: List<LibraryItem>) {
        // Passes the page to the adapter's addItems, not to replaceItems. The header added in
        // showLibraries is not added again here.
        libraryAdapter.addItems(libraries)
    }

    /**
     * The result is true only while the current destination is R.id.myKiosksFragment, the screen
     * whose tabs hold this list. A null result compares false, which skips every navigation
     * guarded by this check.
     */
    override fun isNavigationEnabled(): Boolean {
        return findNavController().currentDestination?.id == R.id.myKiosksFragment
    }

    override fun navigateToHome() {
        // Skipped when another destination is current, which avoids navigating from a screen that
        // is no longer shown.
        if (isNavigationEnabled())
            findNavController().navigate(R.id.header_issue)
    }

    override fun confirmContinue(continueAction: () -> Unit) {
        // Mobile-network confirmation. The positive button runs continueAction, and the negative
        // button only dismisses the dialog.
        mobileNetworkDialog?.dismiss()
        mobileNetworkDialog = AlertDialogFragment.newInstance(
            messageResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_mobile_network_alert_message)),
            positiveResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_no_wi_fi_alert_continue)),
            negativeResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_no_wi_fi_alert_cancel)),
            positiveAction = continueAction,
            negativeAction = { mobileNetworkDialog?.dismiss() }
        )

        mobileNetworkDialog?.show(requireActivity().supportFragmentManager, "mobileNetworkDialogTag")
    }

    override fun confirmDelete(continueAction: () -> Unit) {
        // Same dialog shape as confirmContinue, with the mobile-network read message. Because the
        // field is shared, it replaces any dialog confirmContinue opened.
        mobileNetworkDialog?.dismiss()
        mobileNetworkDialog = AlertDialogFragment.newInstance(
            messageResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_mobile_network_read_alert_message)),
            positiveResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_no_wi_fi_alert_continue)),
            negativeResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_no_wi_fi_alert_cancel)),
            positiveAction = continueAction,
            negativeAction = { mobileNetworkDialog?.dismiss() }
        )

        mobileNetworkDialog?.show(requireActivity().supportFragmentManager, "mobileNetworkDialogTag")
    }

    override fun setLibraryEnabled(id: String, enable: Boolean) {
        // Enables or disables the item matching id, through the adapter.
        libraryAdapter.setItemEnabled(id, enable)
    }

    override fun updateFollow(position: Int, followsItem: FollowsItemViewData) {
        // Undo snackbar for a removed follow. The action restores followsItem at position through
        // the presenter.
        val snackbar = Snackbar.make(
            requireBinding.container,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_kiosk_remove_follow_message)),
            Snackbar.LENGTH_LONG
        )

        snackbar
            .setActionTextColor(requireContext().getColorCompat(R.color.mk_apptheme_primary))
            .setAction(
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_kiosk_undo_action))
            ) { view -> onFollowUndo(position, followsItem, view) }.show()
    }
}
