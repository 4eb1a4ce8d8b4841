/*
 * Renders the home screen as a vertical RecyclerView of content lists that HomePresenter supplies,
 * and sends user actions back to the presenter or to navigation. The presenter drives the screen
 * through the HomeView methods. The first list or banner it delivers creates the
 * ContentListAdapter, later calls update that adapter, and the error and subscription states empty
 * it and show a placeholder view instead. Document row holders are stored by document id in
 * contentHolders when their action button is clicked, and later download, action-param and
 * selection callbacks look them up there. The outer scroll position is saved in onPause, given to
 * the presenter, and applied again after each adapter update through scrollRestoreCallback, while
 * every navigation call first checks that the home destination is current.
 */
package app.home

import com.fenrivex.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.isLimitedEdition
import com.fenrivex.model.common.data.toLibraryTypeOrNull
import com.fenrivex.presentation.documentList.MagazineListFragment
import com.fenrivex.presentation.home.HomeFragment
import com.fenrivex.presentation.magazine.MagazineFragment
import com.fenrivex.presentation.myKiosk.MyKioskFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import app.alerts.DownloadAlertManager
import app.base.BaseAppBarFragment
import app.core.showDownloadsFragment
import app.databinding.SwipeListBinding
import app.docviewer.navigation.DocumentNavigator
import app.download.DownloadState
import app.dto.Section
import app.home2.ActionParams
import app.list.ButtonItem
import app.list.ContentPayload
import app.list.DownloadItem
import app.list.DropdownItem
import app.list.ToggleItem
import app.magazine.MagazineReaderParams
import app.magazine.repository.ContentLink
import app.strings.StringKey
import app.strings.TranslationNames
import app.ui.holder.ContentListAdapter
import app.util.AppMode
import app.util.IconButtonState
import app.util.ShareLauncher
import app.util.isLargeTablet
import app.util.openInBrowser
import app.util.showSnackbar
import app.viewdata.BannerViewData
import app.viewdata.BoxedFullItemListViewData
import app.viewdata.BoxedLeftItemListViewData
import app.viewdata.BoxedRightItemListViewData
import app.viewdata.CategoryListViewData
import app.viewdata.CategoryViewData
import app.viewdata.ContentItem
import app.viewdata.ListPosition
import app.viewdata.MagazineDocumentViewData
import app.viewdata.MagazineListViewData
import app.viewdata.ViewData
import app.viewdata.defaultViewData
import actions.BaseContentViewHolder
import actions.ContentActionsHandler

class HomeContentFragment :
    BaseAppBarFragment<HomeView, HomePresenter>(),
    HomeView,
    ContentActionsHandler {
    /**
     * Backing field for the view binding. onCreateView sets it and onDestroyView clears it, so the
     * fragment does not keep the destroyed view hierarchy.
     */
    private var _binding: SwipeListBinding? = null
    /**
     * Non-null accessor that throws if read before onCreateView or after onDestroyView, so every
     * method that touches views must run while the view exists.
     */
    private val binding: SwipeListBinding
        get() = _binding!!
    /**
     * Built once when the fragment is constructed. It shows every dialog here, and each dialog is
     * told apart by the tag passed with it.
     */
    private val dialogController = DownloadAlertManager(appNavigator)
    /**
     * Stays null until setupContentAdapter runs from showBanner or renderContentLists. Until then,
     * the null-safe calls on it elsewhere do nothing.
     */
    private var contentAdapter: ContentListAdapter? = null
    /**
     * Assigned in onViewBound. onPause checks isInitialized before reading it, because a pause can
     * come before the view is bound.
     */
    private lateinit var documentListsLayoutManager: LinearLayoutManager
    /**
     * The outer list position to restore. renderContentLists sets it from the presenter and
     * onPause sets it from the layout manager, and restoreScrollPosition skips it while its
     * position is negative.
     */
    private var lastVisiblePosition: ListPosition = defaultViewData()
    /**
     * The same Runnable is passed to every adapter update, so the saved outer position is applied
     * again after the new items are in place.
     */
    private val scrollRestoreCallback = Runnable { restoreScrollPosition() }

    /**
     * Maps a document id to the row holder last registered for it. onHolderRemoved stores null
     * rather than removing the key, so a removed id looks up exactly like an unknown id and every
     * lookup must handle null.
     */
    private val contentHolders = LinkedHashMap<String, BaseContentViewHolder?>()

    /**
     * Factory the base class calls to obtain the presenter bound to this view.
     */
    override fun createPresenter() = HomePresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        _binding = SwipeListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Only the app bar, pull-to-refresh and layout manager are set up here. The adapter is
     * attached later, when the presenter first delivers a list or a banner.
     */
    override fun onViewBound(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        configureAppBar()
        setupRefreshListener()
        setupLayoutManager()
    }

    /**
     * A menu is offered only for magazine documents, and only while the presenter is not in
     * download mode. For any other content, such as a category, the result is null.
     */
    override fun getDropdownItems(content: ContentItem): List<DropdownItem>? =
        if (content is MagazineDocumentViewData && !presenter.isDownloadMode()) {
            createDropdownItems()
        } else {
            null
        }

    /**
     * The menu icon state comes from the presenter, keyed by the document's publication group id.
     * Non-document content gets null.
     */
    override fun getContentMenu(content: ContentItem): IconButtonState? =
        if (content is MagazineDocumentViewData) presenter.getFollowState(content.publicationGroupId) else null

    /**
     * Maps a dropdown id to the matching action, using the ids declared at the bottom of this
     * file. Content that is not a magazine document is ignored, and an id outside these seven
     * matches no branch and does nothing, because the when has no else.
     */
    override fun onDropdownItemSelected(
        content: ContentItem,
        dropdownItem: DropdownItem,
    ) {
        if (content is MagazineDocumentViewData) {
            when (dropdownItem.id) {
                FOLLOW_ID -> {
                    presenter.onFollowClicked(content.publicationGroupId)
                }

                FAVORITE_ID -> {
                    presenter.openMagazineGroup(content.documentId, content.publicationGroupId)
                }

                SHARE_ID -> {
                    shareContent(content)
                }

                HIDE_ID -> {
                    // The hide entry calls presenter.followPublicationGroup with the group id.
                    presenter.followPublicationGroup(content.publicationGroupId)
                }

                DOWNLOAD_ID -> {
                    // Acts only when the selected item is a DownloadItem, since its
                    // downloadedDocument state is what the presenter receives.
                    if (dropdownItem is DownloadItem) {
                        presenter.handleDownloadState(content.documentId, dropdownItem.downloadedDocument)
                    }
                }

                READ_ID -> {
                    presenter.startMagazineDownload(content.documentId)
                }

                SHOW_ALL_ID -> {
                    openPublicationGroups(content)
                }
            }
        }
    }

    override fun showTrialPrompt() {
        // Delegates entirely to presenter.openDownloadedViewer and shows nothing itself.
        presenter.openDownloadedViewer()
    }

    override fun isContentSelected(content: ContentItem): Boolean {
        if (content is MagazineDocumentViewData) {
            // A document counts as selected only if a holder is registered for its id and that
            // holder reports isReady. A missing key and a nulled entry both return false.
            val holder: BaseContentViewHolder = contentHolders[content.documentId] ?: return false
            return holder.isReady()
        }
        return false
    }

    override fun onHolderRemoved(holderId: String) {
        // Keeps the key and stores null, so later lookups for this id stop at the elvis return.
        contentHolders[holderId] = null
    }

    override fun setLoading(show: Boolean) {
        binding.refreshLayout.isRefreshing = show
    }

    override fun onPause() {
        super.onPause()
        // Example: if the first visible item is 3 and its top edge is 40 px above the list top,
        // this yields ListPosition(3, -40), and scrollToPositionWithOffset(3, -40) later puts it
        // back in the same place. With no visible item, the position is RecyclerView.NO_POSITION
        // (-1), which the restore code skips as negative.
        val position =
            if (this::documentListsLayoutManager.isInitialized) {
                // The top offset is taken from the view at this position, and 0 is used
                // when that view is null.
                val childTopPosition = documentListsLayoutManager.findFirstVisibleItemPosition()
                val view = documentListsLayoutManager.findViewByPosition(childTopPosition)
                val topOffset = view?.top ?: 0
                ListPosition(childTopPosition, topOffset)
            } else {
                ListPosition()
            }
        lastVisiblePosition = position
        // The presenter receives the position each time the fragment pauses, so it can send it
        // back with the next showContentLists call.
        presenter?.saveReadingPosition(position)
    }

    override fun expandAndScrollToTop() {
        // Only installs listeners; nothing happens until a tab is pressed. Selecting a tab expands
        // the app bar, and reselecting it jumps the outer list to its first item without
        // animation.
        bottomBar.setOnSelectListener {
            appBar.setExpanded(true)
        }
        bottomBar.setOnReselectListener {
            binding.recyclerView.scrollToPosition(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs when the fragment itself is destroyed, not just its view, so cached lists survive
        // view recreation.
        presenter?.clearCachedLists()
    }

    override fun notifyIconButtonStateUpdated() {
        // A plain string payload that asks the adapter to rebind each row's icon button state
        // without rebuilding the items.
        contentAdapter?.addPayload("icon_button_state_updated")
    }

    override fun applyContentAction(actionParams: ActionParams) {
        // Works only for a document whose holder was registered through registerContentHolder.
        // Removed actions are applied before the toggles are rebuilt from the params.
        val holder: BaseContentViewHolder = contentHolders[actionParams.id] ?: return
        applyRemovedActions(holder, actionParams.removedActions)
        applyActionParams(holder, actionParams)
    }

    override fun onPublicationGroupRemoved(publicationGroupId: Long) {
        // The payload pairs the "publication_group_removed" tag with the group id. The adapter
        // decides which rows it affects.
        val payload =
            ContentPayload(
                "publication_group_removed",
                publicationGroupId,
            )
        contentAdapter?.addPayload(payload)
    }

    override fun showRestrictedGroup(publicationGroupId: Long) {
        // Confirming the dialog asks the presenter to open the publication group.
        dialogController.showHidePublicationDialog(
            positiveAction = { presenter.openPublication(publicationGroupId) },
            fragmentManager = requireActivity().supportFragmentManager,
            tag = "homeHideGroupConfirmationDialog",
        )
    }

    override fun onDownloadStarted(documentId: String) {
        // Confirming opens the document and dismissing removes it. Both callbacks run later, from
        // the dialog.
        dialogController.showCancelDownloadDialog(
            positiveAction = { presenter?.openDocumentById(documentId) },
            negativeAction = { presenter?.removeDocument(documentId) },
            fragmentManager = requireActivity().supportFragmentManager,
            tag = "homeCancelDownloadConfirmationDialogTag",
        )
    }

    override fun hideLoading() {
        // Shows the storage-full message as a long snackbar on the refresh layout.
        val snackbar =
            Snackbar.make(
                binding.refreshLayout,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_storage_full_message)),
                Snackbar.LENGTH_LONG,
            )
        snackbar.showSnackbar(true)
    }

    override fun onContentHidden(content: ContentItem) {
        if (content is MagazineDocumentViewData) {
            // Hiding a document goes through the same presenter call as the follow entry, using
            // the document's publication group.
            presenter.onFollowClicked(content.publicationGroupId)
        }
    }

    override fun showDocumentTitle(
        documentId: String,
        title: String,
    ) {
        // The three callbacks are positional and must stay in this order: show the document, open
        // its settings, then cancel its download.
        dialogController.showExpiredDownloadDialog(
            title,
            { presenter.showDocument(documentId) },
            { presenter.openDocumentSettings(documentId) },
            { presenter.cancelDocumentDownload(documentId) },
            requireActivity().supportFragmentManager,
            "homeExpiredDownloadConfirmationDialogTag",
        )
    }

    override fun onUnfavorited() {
        // Favorite and follow feedback messages use short snackbars anchored on the refresh
        // layout. The error messages further down anchor on the recycler view instead.
        val snackbar =
            Snackbar.make(
                binding.refreshLayout,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.remove_favorite_toast_message)),
                Snackbar.LENGTH_SHORT,
            )
        snackbar.showSnackbar(true)
    }

    override fun onFavorited() {
        val snackbar =
            Snackbar.make(
                binding.refreshLayout,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.add_favorite_toast_message)),
                Snackbar.LENGTH_SHORT,
            )
        snackbar.showSnackbar(true)
    }

    override fun showUnfollowedToast() {
        val snackbar =
            Snackbar.make(
                binding.refreshLayout,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.unfollowed_toast_message)),
                Snackbar.LENGTH_SHORT,
            )
        snackbar.showSnackbar(true)
    }

    override fun showFollowToast() {
        val snackbar =
            Snackbar.make(
                binding.refreshLayout,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.follow_toast_message)),
                Snackbar.LENGTH_SHORT,
            )
        snackbar.showSnackbar(true)
    }

    override fun showErrorState() {
        // The maintenance, no-data and offline states all follow one pattern: clear the rows, hide
        // the subscription view, and show an error view whose retry button calls refreshOnResume.
        contentAdapter?.updateItems(emptyList())
        binding.subscriptionView.hide()
        binding.errorView.showMaintenance { presenter?.refreshOnResume() }
    }

    override fun showLoadError() {
        contentAdapter?.updateItems(emptyList())
        binding.subscriptionView.hide()
        binding.errorView.showNoData { presenter?.refreshOnResume() }
    }

    override fun showUnavailableState() {
        // Unlike the error states, this one hides the error view and uses the subscription view,
        // showing the blocked-user message with the same retry.
        binding.errorView.hide()
        contentAdapter?.updateItems(emptyList())
        binding.subscriptionView.showUserBlocked { presenter?.refreshOnResume() }
    }

    override fun showNoDataError() {
        val snackbar =
            Snackbar.make(
                binding.recyclerView,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_data_toast_title)),
                Snackbar.LENGTH_SHORT,
            )
        snackbar.showSnackbar(true)
    }

    override fun showNoConnection() {
        val snackbar =
            Snackbar.make(
                binding.recyclerView,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_connectivity_toast_title)),
                Snackbar.LENGTH_SHORT,
            )
        snackbar.showSnackbar(true)
    }

    override fun showMaintenanceError() {
        val snackbar =
            Snackbar.make(
                binding.recyclerView,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_maintenance_view_message)),
                Snackbar.LENGTH_SHORT,
            )
        snackbar.showSnackbar(true)
    }

    override fun showOfflineState() {
        contentAdapter?.updateItems(emptyList())
        binding.subscriptionView.hide()
        binding.errorView.showNoConnectivity {
            presenter?.refreshOnResume()
        }
    }

    override fun showRegistrationBanner(childrenScrollStates: Map<Long, ListPosition>) {
        // Large tablets get the long button text and the two-line message. Other devices get the
        // short variants of both.
        val buttonTextName =
            if (requireContext().isLargeTablet()) {
                StringKey.banner_registration_button_long
            } else {
                StringKey.banner_registration_button
            }
        val messageNameId =
            if (requireContext().isLargeTablet()) {
                StringKey.banner_registration_message_two_lines
            } else {
                StringKey.banner_registration_message
            }
        showBanner(
            banner =
                BannerViewData(
                    appNavigator.getString(TranslationNames.getTranslationName(StringKey.banner_registration_title)),
                    appNavigator.getString(TranslationNames.getTranslationName(messageNameId)),
                    appNavigator.getString(TranslationNames.getTranslationName(buttonTextName)),
                ),
            childrenScrollStates,
        )
    }

    override fun showReactivationBanner(
        childrenScrollStates: Map<Long, ListPosition>,
        showButton: Boolean,
    ) {
        val buttonTextName =
            if (requireContext().isLargeTablet()) {
                StringKey.banner_reactivation_button_long
            } else {
                StringKey.banner_reactivation_button
            }
        // When showButton is false the button text is null, which the banner receives as having no
        // text for its button.
        val buttonText = if (showButton) appNavigator.getString(TranslationNames.getTranslationName(buttonTextName)) else null
        showBanner(
            banner =
                BannerViewData(
                    appNavigator.getString(TranslationNames.getTranslationName(StringKey.banner_reactivation_title)),
                    appNavigator.getString(TranslationNames.getTranslationName(StringKey.banner_reactivation_message)),
                    buttonText,
                ),
            childrenScrollStates,
        )
    }

    override fun showNoSubscriptionBanner(childrenScrollStates: Map<Long, ListPosition>) {
        // This banner always passes null for the button text.
        showBanner(
            banner =
                BannerViewData(
                    appNavigator.getString(
                        TranslationNames.getTranslationName(StringKey.error_no_active_subscription_title),
                    ),
                    appNavigator.getString(
                        TranslationNames.getTranslationName(StringKey.error_no_active_subscription_message),
                    ),
                    null,
                ),
            childrenScrollStates,
        )
    }

    override fun showPublicationGroupInfo(
        publicationGroupName: String,
        profileId: Long,
        publicationGroupId: Long,
    ) {
        // Every navigation method checks the current destination first, so a call arriving after
        // the user has left home is ignored.
        if (isNavigationEnabled()) {
            findNavController().showDownloadsFragment(publicationGroupName, profileId, publicationGroupId)
        }
    }

    override fun showAccessMode(mode: AppMode) {
        if (isNavigationEnabled()) {
            findNavController()
                .navigate(R.id.trialExpiredFragment, TrialExpiredFragment.newArgs(mode))
        }
    }

    override fun openMagazine(magazineParams: MagazineReaderParams) {
        if (isNavigationEnabled()) {
            // The first six Params arguments are positional and rely on the declared parameter
            // order; the remaining three are named.
            appServices.open(
                this,
                DocumentNavigator.Params(
                    magazineParams.id,
                    magazineParams.groupName,
                    magazineParams.publicationIssueTitle,
                    magazineParams.documentCover,
                    magazineParams.fileSize,
                    magazineParams.page,
                    documentUrl = magazineParams.documentUrl,
                    coverWidth = magazineParams.coverWidth,
                    coverHeight = magazineParams.coverHeight,
                ),
            )
        }
    }

    // Navigation is only allowed while the home destination is the current one
    override fun isNavigationEnabled() = findNavController().currentDestination?.id == R.id.homeFragment

    override fun openSubscriptionsPage() {
        // Opens the external subscriptions page through openInBrowser, with no navigation check.
        requireContext().openInBrowser("https://play.google.com/store/account/subscriptions")
    }

    override fun openRegistrationPage() {
        // Opens the external registration page through openInBrowser.
        requireContext().openInBrowser("https://www.publisher.example/news/registration")
    }

    override fun popToHome() {
        if (isNavigationEnabled()) {
            // Navigates by a raw resource id, guarded like every other navigation call here.
            findNavController().navigate(2131427438)
        }
    }

    /**
     * Public helper outside the view interface. It uses the same dialog tag as
     * showMobileNetworkWarning but calls a different dialog.
     */
    fun showMobileNetworkDialog(action: () -> Unit) {
        dialogController.showMobileNetworkDialog(
            action,
            requireActivity().supportFragmentManager,
            "homeMobileNetworkDialogTag",
        )
    }

    override fun showMobileNetworkWarning(action: () -> Unit) {
        // The continue action runs only if the user accepts reading over a mobile network.
        dialogController.showMobileReadDialog(
            continueAction = action,
            fragmentManager = requireActivity().supportFragmentManager,
            tag = "homeMobileNetworkDialogTag",
        )
    }

    override fun showMeteredNetworkWarning(action: () -> Unit) {
        // Same pattern for metered Wi-Fi, with its own tag.
        dialogController.showLimitedWifiDialog(action, requireActivity().supportFragmentManager, "homeMeteredWiFiDialogTag")
    }

    override fun showGroupHideToast() {
        // The hide and reveal confirmations for a publication group are short snackbars on the
        // refresh layout.
        val snackbar =
            Snackbar.make(
                binding.refreshLayout,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.kiosk_hide_group_notification_title)),
                Snackbar.LENGTH_SHORT,
            )
        snackbar.showSnackbar(true)
    }

    override fun showGroupRevealToast() {
        val snackbar =
            Snackbar.make(
                binding.refreshLayout,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.kiosk_reveal_group_notification_title)),
                Snackbar.LENGTH_SHORT,
            )
        snackbar.showSnackbar(true)
    }

    override fun showProcessingError() {
        // Shown when the presenter could not complete an action.
        val snackbar =
            Snackbar.make(
                binding.refreshLayout,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_unable_to_process)),
                Snackbar.LENGTH_SHORT,
            )
        snackbar.showSnackbar(true)
    }

    override fun showContentLists(
        contentLists: List<ViewData>,
        position: ListPosition,
        childrenScrollStates: Map<Long, ListPosition>,
        resetChildScrolling: Boolean,
    ) {
        // Both placeholder views are hidden before rendering, so a list that arrives after an
        // error replaces the error screen.
        binding.errorView.hide()
        binding.subscriptionView.hide()
        renderContentLists(contentLists, position, childrenScrollStates, resetChildScrolling)
    }

    override fun showEmptyContent() {
        // Clears the rows and shows the canceled web subscription view, whose action asks the
        // presenter to open the system browser.
        binding.errorView.hide()
        contentAdapter?.updateItems(emptyList())
        binding.subscriptionView.showCanceledWebSubscription {
            presenter.openSystemBrowser()
        }
    }

    override fun showSkeletonLoading() {
        // Clears the rows and shows the no-active-subscription view.
        binding.errorView.hide()
        contentAdapter?.updateItems(emptyList())
        binding.subscriptionView.showNoActiveSubscription()
    }

    override fun showError(errorMessage: String) {
        // Shows a message supplied by the caller, anchored on the recycler view.
        val snackbar =
            Snackbar.make(
                binding.recyclerView,
                errorMessage,
                Snackbar.LENGTH_SHORT,
            )
        snackbar.showSnackbar(true)
    }

    override fun onDownloadFailed(
        id: String,
        downloadedDocument: DownloadedDocument?,
        error: DownloadState.Error,
    ) {
        // Rebuilds the download entry with the error and sends it to the registered holder. The
        // second argument is the inverse of full access, matching createDropdownItems. An
        // unregistered id changes nothing.
        val holder = contentHolders[id]
        holder?.selectItem(DownloadItem.createItem(DOWNLOAD_ID, !presenter.isFullAccess(), downloadedDocument, error))
    }

    override fun onDownloadFinished(
        id: String,
        downloadedDocument: DownloadedDocument?,
    ) {
        // Same as the failure path but without an error, so the holder shows the finished state.
        val item = DownloadItem.createItem(DOWNLOAD_ID, !presenter.isFullAccess(), downloadedDocument)
        contentHolders[id]?.selectItem(item)
    }

    override fun resetDownloadState(content: ContentItem) {
        if (content is MagazineDocumentViewData) {
            // Only a registered holder is asked to recompute its height; other content is ignored.
            val holder: BaseContentViewHolder = contentHolders[content.documentId] ?: return
            holder.updateLayoutHeight()
        }
    }

    fun openContentLink(
        link: ContentLink,
        title: String,
    ) {
        // Opens the magazine list screen for a link, with the title passed through as the screen
        // title.
        if (isNavigationEnabled()) {
            findNavController()
                .navigate(R.id.magazineListFragment, MagazineListFragment.newArguments(link, title))
        }
    }

    fun openMagazine(
        magazineId: String,
        groupName: String,
        isLimitedEdition: Boolean,
    ) {
        // Opens a single magazine. isLimitedEdition is passed by name, leaving any other
        // MagazineFragment arguments at their defaults.
        if (isNavigationEnabled()) {
            findNavController()
                .navigate(
                    R.id.magazineFragment,
                    MagazineFragment.newArguments(magazineId, groupName, isLimitedEdition = isLimitedEdition),
                )
        }
    }

    private fun setupContentAdapter(
        contentLists: List<ViewData>,
        childrenScrollStates: Map<Long, ListPosition>,
    ) {
        // Built once with the first lists or banner. magazineWithTitle is fixed to true, and
        // childrenScrollStates restores each horizontal row's scroll.
        this.contentAdapter =
            ContentListAdapter(
                contentLists = contentLists,
                magazineWithTitle = true,
                childrenScrollStates = childrenScrollStates,
            )
        binding.recyclerView.adapter = this.contentAdapter
        // Clicking an item or a list header opens it, clicking an action button registers the row
        // holder, and horizontal scrolls are reported to the presenter.
        this.contentAdapter?.setActionListeners(
            onContentClicked = { openListContent(it) },
            onContentListClicked = { openContentList(it) },
            onContentActionClicked = { holder, item ->
                registerContentHolder(holder, item)
            },
            onChildScrolled = { childId, position ->
                saveChildScrollState(childId, position)
            },
        )
        // Passes this fragment as the rows' ContentActionsHandler, so holders call
        // getDropdownItems, getContentMenu and onDropdownItemSelected here.
        this.contentAdapter?.setChildContentActionsHandler(this)
    }

    private fun configureAppBar() {
        // Reselecting the current tab when the view is bound runs whatever reselect listener the
        // bottom bar currently holds.
        bottomBar.reselectCurrentTab()
    }

    private fun setupRefreshListener() {
        // Pulling to refresh asks the presenter to reload. The spinner is stopped only through
        // setLoading.
        binding.refreshLayout.setOnRefreshListener {
            onRefreshRequested()
        }
    }

    private fun setupLayoutManager() {
        // A vertical, non-reversed layout. Stored in a field so the scroll position can be read
        // and restored.
        documentListsLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = documentListsLayoutManager
    }

    private fun openContentList(contentList: ViewData) {
        // Example dispatch: a BoxedLeft list opens its publication group list, BoxedRight and
        // BoxedFull open their magazine, a category list switches to home tab 1, and a banner asks
        // the presenter to observe the user session. Any other type does nothing.
        when (contentList) {
            is MagazineListViewData -> {
                openMagazineListItem(contentList)
            }

            is BoxedLeftItemListViewData -> {
                val group = contentList.value
                openContentLink(ContentLink.create(Section.PUBLICATION_GROUPS, group.id), group.title)
            }

            is BoxedRightItemListViewData -> {
                openMagazine(contentList.value.id, contentList.value.group.name, contentList.value.group.isLimitedEdition())
            }

            is BoxedFullItemListViewData -> {
                openMagazine(contentList.value.id, contentList.value.group.name, contentList.value.group.isLimitedEdition())
            }

            is CategoryListViewData -> {
                openHomeTab()
            }

            is BannerViewData -> {
                presenter.observeUserSession()
            }

            else -> Unit
        }
    }

    private fun openListContent(content: ContentItem) {
        // A document opens its magazine using the document's label as the group name. A category
        // opens its rubric list, and other item types are ignored.
        if (content is MagazineDocumentViewData) {
            openMagazine(content.documentId, content.label, content.isLimitedEdition)
        } else if (content is CategoryViewData) {
            openContentLink(ContentLink.create(Section.RUBRICS, content.id), content.name)
        }
    }

    private fun registerContentHolder(
        holder: BaseContentViewHolder,
        item: ContentItem,
    ) {
        // Only magazine documents are stored, keyed by documentId and replacing any earlier holder
        // for that id. The presenter is notified for every item type.
        if (item is MagazineDocumentViewData) {
            contentHolders[item.documentId] = holder
        }
        presenter.openContent(item)
    }

    private fun openMagazineListItem(magazineListViewData: MagazineListViewData) {
        // Library-type lists open My Kiosk. Any other list follows its "more" link, and a missing
        // more or link does nothing.
        if (magazineListViewData.isLibraryType) {
            openMyKiosk(magazineListViewData.type)
        } else {
            magazineListViewData.more?.link?.let { link ->
                openContentLink(ContentLink.fromUrl(link), magazineListViewData.title)
            }
        }
    }

    private fun openHomeTab() {
        (parentFragment as HomeFragment?)?.selectTab(1)
    }

    private fun openMyKiosk(type: String) {
        // A type string that does not convert gives null, so no navigation happens.
        val libraryType = type.toLibraryTypeOrNull()
        if (isNavigationEnabled() && libraryType != null) {
            findNavController().navigate(R.id.myKioskFragment, MyKioskFragment.createArguments(libraryType))
        }
    }

    private fun onRefreshRequested() {
        presenter?.refreshOnResume()
    }

    private fun showBanner(
        banner: BannerViewData,
        childrenScrollStates: Map<Long, ListPosition>,
    ) {
        // The first banner creates the adapter with the banner as its only item. Later banners
        // replace the current one through appendBanner.
        if (binding.recyclerView.adapter == null) {
            setupContentAdapter(listOf(banner), childrenScrollStates)
        } else if (contentAdapter != null) {
            appendBanner(banner)
        }
    }

    private fun appendBanner(banner: BannerViewData) {
        // Reattaches the adapter if the RecyclerView lost it, then swaps the banner in place.
        if (binding.recyclerView.adapter == null) {
            binding.recyclerView.adapter = contentAdapter
        }
        contentAdapter?.replaceBanner(banner)
    }

    private fun renderContentLists(
        contentLists: List<ViewData>,
        position: ListPosition,
        childrenScrollStates: Map<Long, ListPosition>,
        resetChildScrolling: Boolean,
    ) {
        // Stored first, so scrollRestoreCallback uses this position when the adapter update
        // finishes.
        lastVisiblePosition = position
        // The first delivery builds the adapter and later ones update it. The adapter-null check
        // guards against the adapter having been built by showBanner.
        if (binding.recyclerView.adapter == null) {
            setupContentAdapter(contentLists, childrenScrollStates)
        } else if (contentAdapter != null) {
            updateContentLists(contentLists, resetChildScrolling)
        }
        // Example: ListPosition(5, -120) scrolls item 5 into place 120 px above the top right
        // away. The update path applies it again after the new items are in place.
        if (position.position >= 0) {
            documentListsLayoutManager.scrollToPositionWithOffset(position.position, position.offset)
        }
    }

    private fun updateContentLists(
        contentLists: List<ViewData>,
        resetChildScrolling: Boolean,
    ) {
        if (binding.recyclerView.adapter == null) {
            binding.recyclerView.adapter = contentAdapter
        }
        // Forgets the stored horizontal scroll of each row before updating, so the rows start from
        // their beginnings.
        if (resetChildScrolling) {
            contentAdapter?.clearScrollStates()
        }
        contentAdapter?.updateItems(contentLists, updateCallback = scrollRestoreCallback)
    }

    private fun restoreScrollPosition() {
        // A negative position, such as the default or NO_POSITION from onPause, leaves the list
        // where it is.
        if (lastVisiblePosition.position >= 0) {
            documentListsLayoutManager.scrollToPositionWithOffset(lastVisiblePosition.position, lastVisiblePosition.offset)
        }
    }

    private fun createDropdownItems(): List<DropdownItem> {
        // All items start untoggled, with a state flag taken from full access. The real follow,
        // favorite and hidden state is filled in later by applyActionParams. The list order is the
        // order handed to the adapter.
        val followItem = ToggleItem.createFollowToggle(FOLLOW_ID, false, false, presenter.isFullAccess())
        val addToFavoriteItem = ToggleItem.createFavoriteToggle(FAVORITE_ID, false, false, presenter.isFullAccess())
        val shareItem = ButtonItem.createShareItem(SHARE_ID)
        val hideItem = ToggleItem.createHiddenToggle(HIDE_ID, false, presenter.isFullAccess())
        // The download item gets the inverse of full access, the same as in onDownloadFailed and
        // onDownloadFinished.
        val downloadItem = DownloadItem.createItem(DOWNLOAD_ID, !presenter.isFullAccess())
        val readItem = ButtonItem.createReadItem(READ_ID, true)
        val showAllItem = ButtonItem.createShowAllItem(SHOW_ALL_ID)
        return listOf(followItem, addToFavoriteItem, shareItem, hideItem, downloadItem, readItem, showAllItem)
    }

    private fun openPublicationGroups(content: ContentItem) {
        if (content is MagazineDocumentViewData) {
            // Show-all opens the publication group list, titled with the document's label.
            openContentLink(ContentLink.create(Section.PUBLICATION_GROUPS, content.publicationGroupId), content.label)
        }
    }

    private fun shareContent(content: ContentItem) {
        // A new launcher is created for each share and started from the hosting activity.
        ShareLauncher(appNavigator).share(content, requireActivity())
    }

    private fun saveChildScrollState(
        publicationGroupId: Long,
        position: ListPosition,
    ) {
        // Positions equal to -1 are dropped. Any other position is stored by the presenter under
        // the row's publication group id.
        if (position.position != -1) {
            presenter.updateReadingPosition(publicationGroupId, position)
        }
    }

    private fun applyRemovedActions(
        holder: BaseContentViewHolder,
        removedActions: List<Int>,
    ) {
        // Each removed action id is passed to the holder's selectAdapterItem, one at a time and in
        // list order.
        removedActions.forEach { actionId ->
            holder.selectAdapterItem(actionId)
        }
    }

    private fun applyActionParams(
        holder: BaseContentViewHolder,
        actionParams: ActionParams,
    ) {
        // A missing key or a null value reads as false, while a non-Boolean value would make the
        // cast throw. Example: with only HIDE_ID set to true, follow and favorite are built unset
        // with !isHidden as false, and the hidden toggle is set.
        val isHidden = actionParams.params[HIDE_ID] as Boolean? ?: false
        val isFollowed = actionParams.params[FOLLOW_ID] as Boolean? ?: false
        val isFavorite = actionParams.params[FAVORITE_ID] as Boolean? ?: false
        holder.selectItem(
            ToggleItem.createFollowToggle(FOLLOW_ID, isFollowed, !isHidden, actionParams.isTrialMode),
        )
        holder.selectItem(
            ToggleItem.createFavoriteToggle(FAVORITE_ID, isFavorite, !isHidden, actionParams.isTrialMode),
        )
        holder.selectItem(ToggleItem.createHiddenToggle(HIDE_ID, isHidden, actionParams.isTrialMode))
    }
}

// Ids of the document dropdown items
private const val FOLLOW_ID = 0
private const val FAVORITE_ID = 1
private const val SHARE_ID = 2
private const val HIDE_ID = 3
/**
 * Also used as the item id when download results are pushed into a holder. HIDE_ID, FOLLOW_ID and
 * FAVORITE_ID also serve as keys into ActionParams.params.
 */
private const val DOWNLOAD_ID = 4
private const val READ_ID = 5
private const val SHOW_ALL_ID = 6
