/*
 * Shows one paged grid of documents for a content link (rubric, topic, newspaper, publication
 * group or another section) and acts as the view for MagazineListPresenter. The presenter pushes
 * items, titles, follow/hidden state, download results and errors in through the MagazineListView
 * overrides, and user actions on the grid, the app bar menu and the more-menu popup are sent back
 * to the presenter. App bar state that arrives while the collapse setup is still pending is cached
 * in fields and applied later by the configureCollapsing block. View holders are remembered by
 * content id so that later download and action callbacks can update the right cell. Every
 * navigation first checks that this fragment is still the current destination.
 */
package com.fenrivex.presentation.documentList

import actions.ContentActionsHandler
import app.alerts.DownloadAlertManager
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.base.createClickListener
import app.download.DownloadState
import app.databinding.RefreshableListBinding
import app.docviewer.navigation.DocumentNavigator
import app.dto.Section
import app.home2.ActionParams
import app.magazine.repository.ContentLink
import app.list.ButtonItem
import app.list.DownloadItem
import app.list.DropdownArrayAdapter
import app.list.DropdownItem
import app.list.ListItem
import app.list.ToggleItem
import app.magazine.MagazineReaderParams
import app.strings.StringKey
import app.strings.getTranslationName as TranslationKey
import app.util.IconButtonState
import app.util.ShareLauncher
import app.util.AppMode
import app.util.isLandscapeTablet
import app.util.isPortraitTablet
import app.util.openUrlInViewer
import app.util.shareLinkByEmail
import app.util.showSnackbar
import app.viewdata.ContentItem
import app.viewdata.DocumentListItemViewData
import androidx.appcompat.widget.ListPopupWindow
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.R
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.MagazineDocumentList
import com.fenrivex.model.common.data.Rubric
import com.fenrivex.model.common.data.Topic
import com.fenrivex.model.common.data.isEnabled
import com.fenrivex.model.common.data.isPublicationGroupList
import com.fenrivex.presentation.common.navigation.NavigationAppBarView
import com.fenrivex.presentation.common.views.AlertDialogFragment
import com.fenrivex.presentation.downloads.DownloadsFragment
import com.fenrivex.presentation.magazine.MagazineFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import magazine.list.MagazineListPresenter
import magazinelist.MagazineListView
import scrolling.ScrollEndListener

/**
 * Implements both MagazineListView, which the presenter drives, and ContentActionsHandler, which
 * the adapter's cells call back into for menus and popups.
 */
class MagazineListFragment : BaseAppBarFragment<MagazineListView, MagazineListPresenter>(),
    MagazineListView,
    ContentActionsHandler {

    companion object {
        /**
         * Builds the arguments bundle that the lazy link, title and externalParams properties read
         * back by the same keys. A null title or externalParams is left out of the bundle, so the
         * matching read yields null. navigateToDocumentList also uses this to open another
         * instance of this screen.
         */
        fun newArguments(
            link: ContentLink,
            title: String? = null,
            externalParams: String? = null
        ): Bundle {
            return Bundle().apply {
                putSerializable("link", link)
                title?.let { putString("title", it) }
                externalParams?.let { putString("externalParams", it) }
            }
        }
    }

    /**
     * Created in setupDocumentList during onViewBound, so it must not be touched before the view
     * is bound; removeGroupItems checks isInitialized for this reason.
     */
    private lateinit var documentListAdapter: DocumentListAdapter
    private lateinit var pagingOnScrollChangedListener: ScrollEndListener
    /**
     * Set by cacheDocumentListState when a publication group list arrives before the app bar is
     * ready; configureAppBar then applies the full bar from the cached fields below.
     */
    private var hasDocumentListData = false
    /**
     * Set when a plain document list arrives before the app bar is ready, so configureAppBar
     * applies the simple bar instead. The full bar takes priority if both flags are set.
     */
    private var isNavigationBarPending = false
    /**
     * When true, the app bar setup uses currentTitle instead of the title argument, because a
     * title from the presenter arrived first.
     */
    private var hasPendingTitle = false

    private var isDocumentListEnabled: Boolean = false
    private var isFollowing = false
    private var isHidden = false
    /**
     * Starts as true until the first loaded list overwrites it from the presenter's value.
     */
    private var isTrialMode = true

    private var moreMenuPopup: ListPopupWindow? = null
    private var moreMenuAdapter: DropdownArrayAdapter? = null
    /**
     * Tracks whether the more menu should be visible. It is saved across recreation and re-applied
     * in onFocusChanged.
     */
    private var isMoreMenuShowing = false

    private var _binding: RefreshableListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding: RefreshableListBinding
        get() = _binding!!
    private var unsubscribeDialog: AlertDialogFragment? = null
    /**
     * Written by the presenter through setEndOfList and returned by the paging listener's
     * isLoading.
     */
    private var isEndOfList = true
    private var currentTitle: String = ""

    /**
     * Maps content id to the holder last clicked for it. onHolderRemoved stores null instead of
     * removing the key, so a present key can still yield no holder and every lookup has to handle
     * null.
     */
    private val holdersById = linkedMapOf<String, DocumentListAdapter.DocumentViewHolder?>()

    /**
     * Read on first access, after the arguments are attached. A missing link fails fast here
     * rather than producing a presenter with no request target.
     */
    private val linkLazy: Lazy<ContentLink> = lazy {
        arguments?.getSerializable("link") as ContentLink?
            ?: throw IllegalStateException("DocumentListFragment must be called with link for request")
    }

    private val titleLazy: Lazy<String?> = lazy { arguments?.getString("title") }

    private val externalParamsLazy: Lazy<String?> = lazy { arguments?.getString("externalParams") }

    private val dialogHelper = DownloadAlertManager(appNavigator)

    /**
     * Uses the link and externalParams from the arguments, so the arguments must be set before the
     * presenter is created.
     */
    override fun createPresenter(): MagazineListPresenter {
        return MagazineListPresenter(
            link,
            externalParams
        )
    }

    /**
     * Order matters: the app bar is set up before the more menu because the popup anchors to the
     * app bar's custom menu view, and the list is set up last.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupAppBar()
        setupMoreMenu()
        setupRefreshListener()
        setupDocumentList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RefreshableListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Removes the scroll listener while the binding is still valid, then drops the binding so the
     * fragment does not keep the destroyed view alive.
     */
    override fun onDestroyView() {
        binding.recyclerView.removeOnScrollListener(pagingOnScrollChangedListener)
        super.onDestroyView()
        _binding = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the more-menu flag saved in onSaveInstanceState; a missing bundle means the
        // menu was closed.
        isMoreMenuShowing = savedInstanceState?.getBoolean("isMoreMenuShowing") ?: false
    }

    override fun onResume() {
        super.onResume()
        // Installs the dismiss listener again, because onSaveInstanceState replaces it with an
        // empty one before dismissing.
        moreMenuPopup?.setOnDismissListener { isMoreMenuShowing = false }
    }

    /**
     * Saves the flag first and then dismisses the popup with an empty dismiss listener, so the
     * dismissal does not reset isMoreMenuShowing to false. The menu can then reopen after
     * recreation. Nothing is saved if the popup was never created.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val popup = moreMenuPopup ?: return
        outState.putBoolean("isMoreMenuShowing", isMoreMenuShowing)
        popup.setOnDismissListener { }
        popup.dismiss()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState
            ?.let { isMoreMenuShowing = it.getBoolean("isMoreMenuShowing") }
    }

    /**
     * Closes the more menu and cancels the presenter's pending requests before the base class
     * handles back navigation; the navigation icon's click listener does the same.
     */
    override fun onBackPressed(): Boolean {
        moreMenuPopup?.let { setMoreMenuShowing(false) }
        presenter.clearRequests()
        return super.onBackPressed()
    }

    private fun setupRefreshListener() {
        // Pull-to-refresh reloads the whole magazine for the same link rather than the next page.
        binding.refreshLayout.setOnRefreshListener { presenter?.loadMagazine(link) }
    }

    /**
     * True only when the content is a DocumentListItemViewData whose recorded holder exists and
     * reports an open popup. Unknown ids, removed holders and other content types all give false.
     */
    override fun isContentBound(content: ContentItem): Boolean =
        (content as? DocumentListItemViewData)?.id
            ?.let(holdersById::get)
            ?.hasPopup()
            ?: false

    private fun setupAppBar() {
        // The block runs when the collapsing setup completes. Anything the presenter sent earlier
        // was cached, so the title and configureAppBar read those cached fields here.
        appBar.configureCollapsing(view, ScrollMode.NONE) {
            initialize()
            // Example: if setTitle("Sports") arrived before the bar was ready, hasPendingTitle is
            // true and "Sports" is shown instead of the title argument.
            val title = if (hasPendingTitle) currentTitle else titleArgument
            title?.let { setTitle(it) }
            setNavigationIcon2(onClick = createNavigationClickListener())
            configureMenuItems()
            setScrollFlags(false)
            configureAppBar()
        }
        bottomBar.reselectCurrentTab()
        // Selecting any bottom tab, including the current one, expands the app bar again.
        bottomBar.setOnSelectListener(
            onAny = { appBar.setExpanded(true) }
        )
    }

    /**
     * The popup is modal and is placed below the app bar by the app bar height, offset
     * horizontally by the small margin.
     */
    private fun setupMoreMenu() {
        moreMenuPopup = ListPopupWindow(requireContext())
        moreMenuPopup?.isModal = true
        moreMenuPopup?.anchorView = appBar.getCustomMenuView()
        moreMenuPopup?.inputMethodMode = ListPopupWindow.INPUT_METHOD_NEEDED
        moreMenuPopup?.horizontalOffset = resources.getDimension(R.dimen.small_margin).toInt()
        moreMenuPopup?.verticalOffset = resources.getDimension(R.dimen.appbar_height).toInt()
        moreMenuPopup?.setOnDismissListener { isMoreMenuShowing = false }
        // These ids (0 favorite, 3 hidden, 2 share) are the keys handleToggleAction,
        // handleMenuItemAction, updateFollowState and updateHiddenState use; updateItem replaces
        // entries by the same id.
        val items = mutableListOf(
            ToggleItem.createFavoriteToggle(0, false, true, true),
            ToggleItem.createHiddenToggle(3, false, true),
            ButtonItem.createShareItem(2)
        )
        moreMenuAdapter = DropdownArrayAdapter(requireContext(), items)
        // The popup is closed before each action runs; toggles and buttons go to separate handlers
        // by item type.
        moreMenuAdapter?.onItemClickListener = listener@{ item ->
            setMoreMenuShowing(false)
            if (item is ToggleItem) {
                handleToggleAction(item)
                return@listener
            } else if (item is ButtonItem) {
                handleMenuItemAction(item)
            }
        }
        moreMenuPopup?.setAdapter(moreMenuAdapter)
    }

    /**
     * The span count is computed three times here, for the adapter, the layout manager and the
     * span lookup, and they must agree. Example: on a landscape tablet all three get 4.
     */
    private fun setupDocumentList() {
        pagingOnScrollChangedListener = createPagingListener()
        documentListAdapter = DocumentListAdapter(emptyList(), calculateSpanCount(), isSupportedSourceType())
        documentListAdapter.onDocumentClicked { content -> openMagazine(content.id, content.label) }
        documentListAdapter.onRubricClicked { rubric -> openRubric(rubric) }
        documentListAdapter.onTopicClicked { topic -> openTopic(topic) }
        // Per-item action menus and the action button are wired only for rubric, topic and
        // newspaper links; other link types get a grid without cell actions.
        if (isSupportedSourceType()) {
            documentListAdapter.onContentActionsHandlerChanged(this)
            // Clicks on a cell's action button pass through bindContentHolder, which records the
            // holder before telling the presenter.
            documentListAdapter.onActionButtonClicked(::bindContentHolder)
        }
        binding.recyclerView.let {
            val layoutManager = GridLayoutManager(context, calculateSpanCount())
            layoutManager.spanSizeLookup = createSpanSizeLookup(calculateSpanCount())
            it.layoutManager = layoutManager
            it.adapter = documentListAdapter
            it.isNestedScrollingEnabled = true
            it.addOnScrollListener(pagingOnScrollChangedListener)
        }
    }

    /**
     * Built fresh each time showUnsubscribeDialog runs. Confirming unfollows the group; cancelling
     * clears the presenter's reload flag and closes the dialog.
     */
    private fun setupUnsubscribeDialog() {
        unsubscribeDialog = AlertDialogFragment.newInstance(
            titleResId = appNavigator.getString(TranslationKey(StringKey.unsubscribe_publication_group_alert_title)),
            messageResId = appNavigator.getString(TranslationKey(StringKey.unsubscribe_publication_group_alert_message)),
            positiveResId = appNavigator.getString(TranslationKey(StringKey.unsubscribe_publication_group_alert_confirm_button)),
            negativeResId = appNavigator.getString(TranslationKey(StringKey.unsubscribe_publication_group_alert_cancel_button)),
            positiveAction = { presenter.unfollowGroup() },
            negativeAction = {
                presenter.clearReloadFlag()
                unsubscribeDialog?.dismiss()
            }
        )
    }

    override fun appendDocuments(magazineDocuments: List<DocumentListItemViewData>) {
        // Adds a loaded page after the current items, unlike showItems, which replaces the whole
        // list.
        documentListAdapter.appendItems(magazineDocuments)
    }

    /**
     * Opens the reader through appServices, copying each reader parameter field into
     * DocumentNavigator.Params.
     */
    override fun openMagazine(magazineParams: MagazineReaderParams) {
        if (isNavigationEnabled()) {
            appServices.open(
                this, DocumentNavigator.Params(
                    documentId = magazineParams.id,
                    groupName = magazineParams.groupName,
                    publicationIssueTitle = magazineParams.publicationIssueTitle,
                    documentCover = magazineParams.documentCover,
                    documentUrl = magazineParams.documentUrl,
                    documentFileSize = magazineParams.fileSize,
                    page = magazineParams.page,
                    coverWidth = magazineParams.coverWidth,
                    coverHeight = magazineParams.coverHeight
                )
            )
        }
    }

    /**
     * Used by the adapter's document click: it navigates to MagazineFragment with the clicked
     * item's id and label. The more menu is closed first so it does not stay over the next screen.
     */
    fun openMagazine(magazineId: String, groupName: String) {
        if (isNavigationEnabled()) {
            setMoreMenuShowing(false)
            findNavController().navigate(
                R.id.nav_document,
                MagazineFragment.newArguments(
                    magazineId,
                    groupName
                )
            )
        }
    }

    override fun setLoading(show: Boolean) {
        binding.refreshLayout.isRefreshing = show
    }

    override fun showSuccessToast() {
        val snackbar = Snackbar.make(
            binding.refreshLayout,
            appNavigator.getString(TranslationKey(StringKey.follow_toast_message)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun onFavorited() {
        val snackbar = Snackbar.make(
            binding.refreshLayout,
            appNavigator.getString(TranslationKey(StringKey.add_favorite_toast_message)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun showNoDataToast() {
        val snackbar = Snackbar.make(
            binding.recyclerView,
            appNavigator.getString(TranslationKey(StringKey.error_no_data_toast_title)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    /**
     * Confirming the dialog hides the given group through the presenter. The same dialog tag is
     * used by showHideCurrentGroupDialog.
     */
    override fun showRestrictedGroup(publicationGroupId: Long) {
        val listener = document@{
            presenter.hideGroup(publicationGroupId)
        }
        dialogHelper.showHidePublicationDialog(
            positiveAction = listener,
            fragmentManager = requireActivity().supportFragmentManager,
            tag = "hidePublicationGroupConfirmationDialog"
        )
    }

    /**
     * Shows the same hide dialog as showRestrictedGroup, but confirming calls unhideGroup for the
     * current group.
     */
    override fun showHideCurrentGroupDialog() {
        dialogHelper.showHidePublicationDialog(
            positiveAction = { presenter.unhideGroup() },
            fragmentManager = requireActivity().supportFragmentManager,
            tag = "hidePublicationGroupConfirmationDialog"
        )
    }

    /**
     * Each of the three dialog buttons maps to a different presenter action on the same document
     * id: preview, delete, or open.
     */
    override fun showDocumentTitle(documentId: String, title: String) {
        dialogHelper.showExpiredDownloadDialog(
            title = title,
            positiveAction = { presenter.onDocumentPreview(documentId) },
            neutralAction = { presenter.onDocumentDeleted(documentId) },
            negativeAction = { presenter.onDocumentOpened(documentId) },
            fragmentManager = requireActivity().supportFragmentManager,
            tag = "magazineExpiredDownloadConfirmationDialogTag"
        )
    }

    /**
     * Replaces the favorite toggle (id 0) in the more menu with one built from the new state.
     */
    override fun updateFollowState(isFollowed: Boolean, isEnabled: Boolean, isTrialMode: Boolean) {
        moreMenuAdapter?.updateItem(
            ToggleItem.createFavoriteToggle(0, isFollowed, isEnabled, isTrialMode)
        )
    }

    /**
     * Re-applies the stored visibility, so a menu that was open before recreation or a focus loss
     * is shown again.
     */
    override fun onFocusChanged(hasFocus: Boolean) {
        moreMenuPopup?.let { setMoreMenuShowing(isMoreMenuShowing) }
    }

    override fun onIconStateUpdated() {
        // Rebinds every cell so that icon button states are read again through getContentMenu.
        documentListAdapter.refreshAll("icon_button_state_updated")
    }

    override fun showAccessMode(mode: AppMode) {
        if (isNavigationEnabled()) {
            setMoreMenuShowing(false)
            findNavController().navigate(
                R.id.nav_emptyTrial,
                TrialExpiredFragment.newArgs(mode)
            )
        }
    }

    /**
     * Builds a localized subject and message from the group name and link and hands them to the
     * e-mail share helper.
     */
    override fun sharePublicationGroup(publicationName: String, publicationGroupLink: String) {
        val subject = appNavigator.getFormattedString(
            TranslationKey(StringKey.publication_group_share_link_email_subject),
            publicationName
        )
        val message = appNavigator.getFormattedString(
            TranslationKey(StringKey.publication_group_share_link_email_message),
            publicationName,
            publicationGroupLink,
            "https://www.publisher.example/news/"
        )
        requireActivity().shareLinkByEmail(subject, message, publicationGroupLink)
    }

    /**
     * Clears the list and shows the blocked-user view in place of the error view; its retry
     * reloads the magazine.
     */
    override fun showSubscriptionError() {
        binding.errorView.hide()
        documentListAdapter.replaceItems(emptyList())
        // The retry callback runs later, so the presenter is accessed null-safely at that time.
        binding.subscriptionView.showUserBlocked {
            presenter?.loadMagazine(link)
        }
    }

    /**
     * Opens the downloads screen for the group, but only while this fragment is still the current
     * destination.
     */
    override fun showPublicationGroupInfo(
        publicationGroupName: String,
        profileId: Long,
        publicationGroupId: Long
    ) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.nav_downloads,
                DownloadsFragment.newArguments(publicationGroupName, profileId, publicationGroupId))
        }
    }

    override fun showUnfollowedToast() {
        val snackbar = Snackbar.make(
            binding.refreshLayout,
            appNavigator.getString(TranslationKey(StringKey.unfollowed_toast_message)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun showErrorMessage(errorMessage: String) {
        val snackbar = Snackbar.make(binding.refreshLayout, errorMessage, Snackbar.LENGTH_SHORT)
        snackbar.showSnackbar(true)
    }

    override fun showUnableToProcessToast() {
        val snackbar = Snackbar.make(
            binding.refreshLayout,
            appNavigator.getString(TranslationKey(StringKey.error_unable_to_process)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun showMaintenanceToast() {
        val snackbar = Snackbar.make(
            binding.recyclerView,
            appNavigator.getString(TranslationKey(StringKey.error_maintenance_view_message)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    /**
     * Shows the storage-full message as an indefinite snackbar, so it stays until dismissed.
     */
    override fun hideLoading() {
        val snackbar = Snackbar.make(
            binding.refreshLayout,
            appNavigator.getString(TranslationKey(StringKey.error_storage_full_message)),
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.showSnackbar(true)
    }

    override fun showKioskRevealToast() {
        val snackbar = Snackbar.make(
            binding.refreshLayout,
            appNavigator.getString(TranslationKey(StringKey.kiosk_reveal_group_notification_title)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun showKioskHideToast() {
        val snackbar = Snackbar.make(
            binding.refreshLayout,
            appNavigator.getString(TranslationKey(StringKey.kiosk_hide_group_notification_title)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    /**
     * The dialog is rebuilt before each show, so its actions always refer to the current
     * presenter.
     */
    override fun showUnsubscribeDialog() {
        setupUnsubscribeDialog()
        unsubscribeDialog?.show(
            requireActivity().supportFragmentManager,
            "unsubscribePublicationGroupConfirmationDialog"
        )
    }

    override fun setEndOfList(endOfList: Boolean) {
        isEndOfList = endOfList
    }

    /**
     * Each of these error views hides the subscription view first, so the subscription view and
     * the error view are never shown together.
     */
    override fun showGenericError() {
        binding.subscriptionView.hide()
        binding.errorView.showNoConnectivity { presenter?.loadMagazine(link) }
    }

    override fun showServerError() {
        binding.subscriptionView.hide()
        binding.errorView.showMaintenance { presenter?.loadMagazine(link) }
    }

    override fun showNoConnection() {
        val snackbar = Snackbar.make(
            binding.recyclerView,
            appNavigator.getString(TranslationKey(StringKey.error_no_connectivity_toast_title)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun showUnknownError() {
        binding.subscriptionView.hide()
        binding.errorView.showNoData { presenter?.loadMagazine(link) }
    }

    override fun showTrialPrompt() {
        setMoreMenuShowing(false)
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.nav_home)
        }
    }

    override fun closeScreen() {
        if (isNavigationEnabled()) {
            findNavController().popBackStack()
        }
    }

    /**
     * Example: a portrait tablet gets 3 columns, and any device that is not a tablet gets 2.
     */
    private fun calculateSpanCount(): Int {
        return when {
            requireContext().isLandscapeTablet() -> 4
            requireContext().isPortraitTablet() -> 3
            else -> 2
        }
    }

    override fun setTitle(title: String) {
        updateTitle(title)
    }

    /**
     * Clears the list and shows the no-active-subscription view instead of items.
     */
    override fun showEmptyMessage() {
        binding.errorView.hide()
        documentListAdapter.replaceItems(emptyList())
        binding.subscriptionView.showNoActiveSubscription()
    }

    override fun onUnfavorited() {
        val snackbar = Snackbar.make(
            binding.refreshLayout,
            appNavigator.getString(TranslationKey(StringKey.remove_favorite_toast_message)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun openGooglePlay() {
        requireContext().openUrlInViewer(
            url = "https://play.google.com/store/account/subscriptions"
        )
    }

    /**
     * Uses the same dialog tag as showMobileDataWarning. The continue action is passed through and
     * runs only if the user confirms.
     */
    override fun showMobileNetworkWarning(continueAction: () -> Unit) {
        dialogHelper.showMobileNetworkDialog(
            continueAction = continueAction,
            fragmentManager = requireActivity().supportFragmentManager,
            tag = "magazineListMobileNetworkDialogTag"
        )
    }

    fun showMobileDataWarning(continueAction: () -> Unit) {
        dialogHelper.showMobileReadDialog(
            continueAction = continueAction,
            fragmentManager = requireActivity().supportFragmentManager,
            tag = "magazineListMobileNetworkDialogTag"
        )
    }

    override fun showMeteredNetworkWarning(continueAction: () -> Unit) {
        dialogHelper.showLimitedWifiDialog(
            continueAction = continueAction,
            fragmentManager = requireActivity().supportFragmentManager,
            tag = "magazineListMeteredWiFiDialogTag"
        )
    }

    override fun showHelp() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.nav_help)
        }
    }

    /**
     * Clears the list and shows the canceled web subscription view; its action asks the presenter
     * to run its platform check.
     */
    override fun showEmptyState() {
        binding.errorView.hide()
        documentListAdapter.replaceItems(emptyList())
        binding.subscriptionView.showCanceledWebSubscription {
            presenter.onPlatformCheck()
        }
    }

    /**
     * Does nothing if no holder was recorded for the id or the holder was later removed. Otherwise
     * the download entry (id 4) carries the error and is enabled only when no download is running.
     */
    override fun onDownloadFailed(
        id: String,
        downloadedDocument: DownloadedDocument?,
        error: DownloadState.Error
    ) {
        val holder = holdersById[id] ?: return
        holder.selectMenuItem(
            DownloadItem.createItem(4, !presenter.isDownloadInProgress(), downloadedDocument, error)
        )
    }

    /**
     * Replaces the hidden toggle (id 3) in the more menu.
     */
    override fun updateHiddenState(isHiddenTitle: Boolean, isTrialMode: Boolean) {
        moreMenuAdapter?.updateItem(
            ToggleItem.createHiddenToggle(3, isHiddenTitle, isTrialMode)
        )
    }

    /**
     * The holder is recorded under the content id before the click is forwarded. This lets later
     * presenter callbacks (onDownloadFailed, onDownloadFinished, updateActionItems) find it. Content
     * that is not a DocumentListItemViewData is forwarded without being recorded.
     */
    private fun bindContentHolder(holder: DocumentListAdapter.DocumentViewHolder, content: ContentItem) {
        (content as? DocumentListItemViewData)?.let { holdersById[content.id] = holder }
        // Records the holder before notifying the presenter, so callbacks triggered by the click
        // can already find it.
        presenter.onContentClicked(content)
    }

    /**
     * Confirming opens the document by id; the negative button cancels its download.
     */
    override fun onDownloadStarted(documentId: String) {
        dialogHelper.showCancelDownloadDialog(
            positiveAction = { presenter?.openDocumentById(documentId) },
            negativeAction = { presenter?.cancelDownload(documentId) },
            fragmentManager = requireActivity().supportFragmentManager,
            tag = "magazineListCancelDownloadConfirmationDialogTag"
        )
    }

    /**
     * Can be called before the view is bound; in that case there is no adapter yet and the call
     * does nothing.
     */
    override fun removeGroupItems(publicationGroupId: Long) {
        if (::documentListAdapter.isInitialized) {
            documentListAdapter.removeItemsForGroup(publicationGroupId)
        }
    }

    /**
     * These two callbacks split on the same check: this one applies only publication group lists
     * and ignores others, and onDocumentListLoaded does the reverse.
     */
    override fun onPublicationGroupLoaded(magazineDocumentList: MagazineDocumentList, isTrialMode: Boolean) {
        if (magazineDocumentList.isPublicationGroupList()) {
            applyPublicationGroupList(magazineDocumentList, isTrialMode)
        }
    }

    override fun onDocumentListLoaded(magazineDocumentList: MagazineDocumentList, isTrialMode: Boolean) {
        if (!magazineDocumentList.isPublicationGroupList()) {
            applyDocumentList(magazineDocumentList, isTrialMode)
        }
    }

    /**
     * While the app bar collapse is still pending, the list's follow, hidden and enabled state is
     * cached. The block passed to configureCollapsing in setupAppBar applies it through configureAppBar.
     * Otherwise the full bar is configured now. Missing isFollowing or isHidden count as false.
     */
    private fun applyPublicationGroupList(magazineDocumentList: MagazineDocumentList, isTrialMode: Boolean) {
        this.isTrialMode = isTrialMode
        when {
            appBar.isCollapsingPending() ->
                cacheDocumentListState(magazineDocumentList)

            else -> appBar.configureFullAppBar(
                magazineDocumentList.isFollowing ?: false,
                magazineDocumentList.isEnabled(),
                magazineDocumentList.isHidden ?: false,
                isTrialMode
            )
        }
    }

    /**
     * A plain document list needs only the simple bar; when the bar is not ready yet, only a flag
     * is stored for configureAppBar.
     */
    private fun applyDocumentList(magazineDocumentList: MagazineDocumentList, isTrialMode: Boolean) {
        this.isTrialMode = isTrialMode
        when {
            appBar.isCollapsingPending() ->
                isNavigationBarPending = true

            else -> appBar.configureSimpleAppBar()
        }
    }

    /**
     * Titles that arrive before the app bar is ready are stored and shown by the setupAppBar block
     * instead.
     */
    private fun updateTitle(title: String) {
        when {
            appBar.isCollapsingPending() ->
                setPendingTitle(title)

            else -> applyTitle(title)
        }
    }

    private fun shareContent(content: ContentItem) {
        val dataUtil = ShareLauncher(appNavigator)
        dataUtil.share(content, requireActivity())
    }

    /**
     * Id 0 goes to onReadClicked. Id 3 passes the inverse of the item's isChecked value. Other ids
     * are ignored.
     */
    private fun handleToggleAction(item: ToggleItem) {
        when (item.id) {
            0 -> presenter?.onReadClicked()
            3 -> presenter?.onHiddenToggled(!item.isChecked)
        }
    }

    private fun handleMenuItemAction(item: ButtonItem) {
        when (item.id) {
            2 -> presenter?.onShareClicked()
        }
    }

    /**
     * Returns false for unknown items so the click is reported as not handled. The
     * personal-details item opens the more-menu popup rather than acting directly.
     */
    private fun onMoreMenuItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.personalDetailsMenuMore -> setMoreMenuShowing(true)
            R.id.shareMenuMore -> presenter.onShareClicked()
            else -> return false
        }
        return true
    }

    /**
     * Keeps the key and stores null, so later lookups for this id find no holder and skip their
     * updates.
     */
    override fun onHolderRemoved(holderId: String) {
        holdersById[holderId] = null
    }

    /**
     * Opens another instance of this screen for the rubric, with a RUBRICS link and the rubric's
     * name as title; openTopic does the same with TOPICS.
     */
    private fun openRubric(rubric: Rubric) {
        navigateToDocumentList(
            link = ContentLink.create(
                Section.RUBRICS,
                rubric.id
            ),
            title = rubric.name
        )
    }

    private fun openTopic(topic: Topic) {
        navigateToDocumentList(
            link = ContentLink.create(
                Section.TOPICS,
                topic.id
            ),
            title = topic.name
        )
    }

    /**
     * Shows the popup on the recorded holder for the content's id. If no holder is recorded, or
     * the content is of another type, nothing happens.
     */
    override fun onContentRendered(content: ContentItem) {
        when (content) {
            is DocumentListItemViewData ->
                holdersById[content.id]?.showPopup() ?: return
            else -> {}
        }
    }

    override fun onContentHidden(content: ContentItem) {
        if (content is DocumentListItemViewData) {
            presenter.onHiddenTitleClicked(content.publicationGroupId)
        }
    }

    /**
     * Dropdown ids map as follows: 0 add to group, 1 group favorite, 2 share, 3 hide, 4 download,
     * 5 follow, 6 show the whole publication group. Id 4 acts only when the item is a
     * DownloadItem, because only that type carries the downloaded document.
     */
    override fun onDropdownItemSelected(content: ContentItem, dropdownItem: DropdownItem) {
        if (content is DocumentListItemViewData) {
            when (dropdownItem.id) {
                0 -> presenter.onAddToGroup(content.id, content.publicationGroupId)
                1 -> presenter.onGroupFavorite(content.publicationGroupId)
                2 -> shareContent(content)
                3 -> presenter.onHiddenTitleClicked(content.publicationGroupId)
                4 -> if (dropdownItem is DownloadItem) {
                    presenter.onDownloadClicked(content.id, dropdownItem.downloadedDocument)
                }
                5 -> presenter.onFollowClicked(content.id)
                6 -> openPublicationGroupContent(content)
            }
        }
    }

    override fun getDropdownItems(content: ContentItem): List<DropdownItem>? {
        // Returns null, meaning no menu, for non-document content, for trial access, and for link
        // types other than rubrics, topics and newspapers.
        return if (content is DocumentListItemViewData && !presenter.isTrialAccess && isSupportedSourceType()) {
            createDropdownItems()
        } else {
            null
        }
    }

    /**
     * Item ids 0 to 6 are the keys used in onDropdownItemSelected and in the holder
     * updates. Changing an id here means changing it there too. Download (4) is enabled only while
     * no download is running. Toggles start unchecked and are set later through updateActionItems.
     */
    private fun createDropdownItems(): List<DropdownItem> {
        // The holder later matches these entries by id through selectMenuItem in bindActionItems
        // and the download callbacks.
        return listOf(
            ToggleItem.createFavoriteToggle(0, false, false, presenter.isDownloadInProgress()),
            ToggleItem.createFollowToggle(1, false, false, presenter.isDownloadInProgress()),
            ButtonItem.createShareItem(2),
            ToggleItem.createHiddenToggle(3, false, presenter.isDownloadInProgress()),
            DownloadItem.createItem(4, !presenter.isDownloadInProgress()),
            ButtonItem.createReadItem(5, true),
            ButtonItem.createShowAllItem(6)
        )
    }

    /**
     * Same id and enabled rule as onDownloadFailed, without an error state.
     */
    override fun onDownloadFinished(id: String, downloadedDocument: DownloadedDocument?) {
        // The download entry replaces the holder's current id 4 entry without an error state. The
        // update is dropped if no holder is recorded.
        val item = DownloadItem.createItem(4, !presenter.isDownloadInProgress(), downloadedDocument)
        holdersById[id]?.selectMenuItem(item)
    }

    /**
     * No icon state is built when the presenter reports follow as disabled or the content is not a
     * document item.
     */
    override fun getContentMenu(content: ContentItem): IconButtonState? {
        return if (content is DocumentListItemViewData && !presenter.isFollowDisabled) {
            buildPublicationGroupState(content.publicationGroupId)
        } else {
            null
        }
    }

    /**
     * The icon is enabled only when the group is not hidden. Example: a followed group that is
     * hidden gives isFollowing true and isEnabled false.
     */
    private fun buildPublicationGroupState(publicationGroupId: Long): IconButtonState {
        return IconButtonState.create(
            isFollowing = presenter.isGroupFollowed(publicationGroupId),
            isEnabled = !presenter.isGroupHidden(publicationGroupId),
            isTrialMode = presenter.isDownloadInProgress()
        )
    }

    /**
     * Hides both the error and subscription views, then replaces the list with a new copy of the
     * given items.
     */
    override fun showItems(listItems: List<ListItem>) {
        binding.errorView.hide()
        binding.subscriptionView.hide()
        val items = ArrayList<ListItem>()
        items.addAll(listItems)
        documentListAdapter.replaceItems(items)
    }

    /**
     * Updates are dropped for ids with no recorded holder. Listed actions are removed before the
     * toggles are re-bound.
     */
    override fun updateActionItems(actionParams: ActionParams) {
        val holder = holdersById[actionParams.id] ?: return
        removeHolderActions(holder, actionParams.removedActions)
        bindActionItems(holder, actionParams)
    }

    /**
     * Each removed action id is passed to the holder's selectPopupItem.
     */
    private fun removeHolderActions(holder: DocumentListAdapter.DocumentViewHolder, removedActions: List<Int>) {
        removedActions.forEach(holder::selectPopupItem)
    }

    private fun bindActionItems(
        holder: DocumentListAdapter.DocumentViewHolder,
        actionParams: ActionParams
    ) {
        // The params keys match the dropdown ids: 0 favorite, 1 follow, 3 hidden. A missing or
        // null value counts as false.
        val isHided = actionParams.params[3] as Boolean? ?: false
        val isTrialMode = actionParams.isTrialMode
        val isFavorite = actionParams.params[0] as Boolean? ?: false
        val isFollowed = actionParams.params[1] as Boolean? ?: false
        // Favorite and follow are enabled only while the group is not hidden. Example: params {0:
        // true, 3: true} give a checked but disabled favorite, an unchecked disabled follow, and a
        // checked hidden toggle.
        holder.selectMenuItem(
            ToggleItem.createFavoriteToggle(0, isFavorite, !isHided, isTrialMode)
        )
        holder.selectMenuItem(
            ToggleItem.createFollowToggle(1, isFollowed, !isHided, isTrialMode)
        )
        holder.selectMenuItem(
            ToggleItem.createHiddenToggle(3, isHided, isTrialMode)
        )
    }

    /**
     * Only these three link types get cell action menus and action buttons; publication group
     * links do not.
     */
    private fun isSupportedSourceType(): Boolean {
        val type = link.type
        return type == Section.RUBRICS || type == Section.TOPICS || type == Section.NEWSPAPERS
    }

    /**
     * Dismissing fires the dismiss listener, which sets the flag to false. The flag is written
     * after the call so it always ends equal to shouldShow.
     */
    private fun setMoreMenuShowing(shouldShow: Boolean) {
        when {
            shouldShow -> moreMenuPopup?.show()
            else -> moreMenuPopup?.dismiss()
        }
        isMoreMenuShowing = shouldShow
    }

    /**
     * Publication group links get the action menu, whose personal-details item opens the more
     * menu. Every other link type gets only a share item. In both cases the divider stays hidden
     * until a full or simple bar is configured.
     */
    private fun NavigationAppBarView.configureMenuItems() {
        if (link.type == Section.PUBLICATION_GROUPS) {
            inflateMenu(R.menu.magazine_actions)
            findMenuItem(R.id.personalDetailsMenuMore)
                ?.let { it.title = appNavigator.getString(TranslationKey(StringKey.personal_details_edit_menu)) }
            setMenuDividerVisible(false)
        } else {
            inflateMenu(R.menu.magazine_share)
            findMenuItem(R.id.shareMenuMore)?.let {
                it.title = appNavigator.getString(TranslationKey(StringKey.magazine_share))
            }
            setMenuDividerVisible(false)
        }
    }

    /**
     * The base ScrollEndListener decides when to call onReachEnd from these two overrides:
     * isLoading returns isEndOfList and isFinished returns the refresh state. onReachEnd asks the
     * presenter for the next page.
     */
    private fun createPagingListener(): ScrollEndListener = object : ScrollEndListener() {
        override fun isLoading(): Boolean = isEndOfList

        override fun isFinished(): Boolean {
            return binding.refreshLayout.isRefreshing
        }

        override fun onReachEnd() {
            presenter.loadNextPage()
        }
    }

    private fun createSpanSizeLookup(spanCount: Int): GridLayoutManager.SpanSizeLookup =
        object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // These view types take the full row width
                return when (documentListAdapter.getItemViewType(position)) {
                    // Example: with 3 columns, an item of one of these view types takes a row of
                    // width 3, while other items take one column each.
                    1, 3, 4, 5 -> spanCount
                    else -> 1
                }
            }
        }

    /**
     * Runs inside the collapsing setup block. Cached publication group state takes priority over a
     * pending simple bar, and if neither was recorded the bar is left as it is.
     */
    private fun NavigationAppBarView.configureAppBar() {
        when {
            hasDocumentListData -> configureFullAppBar(
                isFollowing,
                isDocumentListEnabled,
                isHidden,
                isTrialMode
            )

            isNavigationBarPending -> configureSimpleAppBar()
        }
    }

    /**
     * Wires menu clicks, pushes follow and hidden state into the more-menu toggles, and shows the
     * menu divider.
     */
    private fun NavigationAppBarView.configureFullAppBar(
        isFollowing: Boolean, isFollowingEnabled: Boolean, isHiddenTitle: Boolean, isTrialMode: Boolean
    ) {
        setMenuItemClickListener { onMoreMenuItemSelected(it) }
        updateFollowState(isFollowing, isFollowingEnabled, isTrialMode)
        updateHiddenState(isHiddenTitle, isTrialMode)
        setMenuDividerVisible(true)
    }

    /**
     * Missing isFollowing or isHidden values are stored as false, the same defaults
     * applyPublicationGroupList uses when it configures the bar directly.
     */
    private fun cacheDocumentListState(magazineDocumentList: MagazineDocumentList) {
        hasDocumentListData = true
        isFollowing = magazineDocumentList.isFollowing ?: false
        isHidden = magazineDocumentList.isHidden ?: false
        isDocumentListEnabled = magazineDocumentList.isEnabled()
    }

    /**
     * Navigates to another instance of this screen, closing the more menu first. The move is
     * skipped if this fragment is no longer the current destination.
     */
    private fun navigateToDocumentList(link: ContentLink, title: String) {
        if (isNavigationEnabled()) {
            setMoreMenuShowing(false)
            findNavController().navigate(
                R.id.nav_documentList,
                newArguments(
                    link,
                    title
                )
            )
        }
    }

    /**
     * True only while the nav controller's current destination is this screen. A second navigate
     * call made after the destination has already changed is therefore skipped.
     */
    override fun isNavigationEnabled(): Boolean =
        findNavController().currentDestination?.id == R.id.magazineListFragment

    /**
     * Opens the content's publication group as a new list, using the content's label as the title.
     */
    private fun openPublicationGroupContent(content: ContentItem) {
        if (content is DocumentListItemViewData) {
            navigateToDocumentList(
                link = ContentLink.create(
                    Section.PUBLICATION_GROUPS,
                    content.publicationGroupId
                ),
                title = content.label
            )
        }
    }

    private fun setPendingTitle(title: String) {
        hasPendingTitle = true
        currentTitle = title
    }

    /**
     * Keeps currentTitle in step with what is shown, so a later app bar setup reuses the same
     * title.
     */
    private fun applyTitle(title: String) {
        currentTitle = title
        appBar.setTitle(currentTitle)
    }

    private fun NavigationAppBarView.configureSimpleAppBar() {
        setMenuItemClickListener { onMoreMenuItemSelected(it) }
        setMenuDividerVisible(true)
    }

    /**
     * The navigation icon closes the more menu and cancels pending presenter requests, matching
     * onBackPressed.
     */
    private fun createNavigationClickListener() = createClickListener {
        if (moreMenuPopup != null) {
            setMoreMenuShowing(false)
        }
        presenter.clearRequests()
    }

    private val titleArgument: String?
        get() = titleLazy.value

    private val link: ContentLink
        get() = linkLazy.value

    private val externalParams: String?
        get() = externalParamsLazy.value
}
