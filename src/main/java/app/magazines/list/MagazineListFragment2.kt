/*
 * Shows the magazines tab of home and acts as the view that MagazineListsPresenter drives. Lists
 * arrive through setContentLists, which builds the adapter once per view and then only updates it.
 * Each row's action click registers its view holder in viewHolders, keyed by document id, before
 * the presenter is told. Later presenter callbacks (showMagazine, download results,
 * canShowContent) find the right row through that map. The binding, adapter and map only hold
 * values between onCreateView and onDestroyView, and every navigation first checks
 * isNavigationEnabled.
 */
package app.magazines.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import actions.BaseContentViewHolder
import actions.ContentActionsHandler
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
import app.util.openInBrowser
import app.util.showSnackbar
import app.viewdata.ContentItem
import app.viewdata.MagazineDocumentViewData
import app.viewdata.MagazineListViewData
import app.viewdata.ViewData
import com.fenrivex.R
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.Rubric
import com.fenrivex.presentation.documentList.MagazineListFragment
import com.fenrivex.presentation.magazine.MagazineFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import com.google.android.material.snackbar.Snackbar

/**
 * The magazines tab of home: the magazine lists of MagazineListsPresenter, with the same item
 * menu (follow, favourite, share, hide, download, read, show all) as the other content tabs.
 */
class MagazineListFragment2 : BaseAppBarFragment<MagazineListsView, MagazineListsPresenter>(),
    MagazineListsView,
    ContentActionsHandler {

    /**
     * Set in onCreateView and nulled in onDestroyView; requireBinding throws a
     * NullPointerException if a view callback arrives outside that window.
     */
    private var binding: SwipeListBinding? = null
    /**
     * Dropped with the view so that the next setContentLists builds a fresh adapter for the new
     * RecyclerView.
     */
    private var contentAdapter: ContentListAdapter? = null
    /**
     * Shows every confirmation dialog on this screen; each call passes the activity's fragment
     * manager and one of the tags from the companion object.
     */
    private val dialogHelper = DownloadAlertManager(appNavigator)

    /**
     * Keyed by document id, filled only for magazine documents; a removed holder stays as null.
     */
    private val viewHolders = mutableMapOf<String, BaseContentViewHolder?>()

    override fun createPresenter() = MagazineListsPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment returns the root and the framework attaches
        // it to the container.
        binding = SwipeListBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The holders belonged to the destroyed RecyclerView; clearing them stops later download
        // or action callbacks from reaching rows that no longer exist.
        viewHolders.clear()
        contentAdapter = null
        binding = null
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        bottomBar.reselectCurrentTab()
        requireBinding().recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // A pull to refresh asks the presenter for new lists, and the presenter ends the spinner
        // through setLoading.
        requireBinding().refreshLayout.setOnRefreshListener { presenter.reloadLists() }
    }

    /**
     * Every navigation in this fragment checks this first. It is true only while the current
     * destination is the home fragment, so a second tap after navigating away, or a callback
     * arriving while another screen is on top, does nothing.
     */
    override fun isNavigationEnabled(): Boolean =
        findNavController().currentDestination?.id == R.id.homeFragment

    override fun showInitialLoading() {
        // Selecting this tab expands the app bar; reselecting it scrolls back to the first list.
        bottomBar.setOnSelectListener(onAny = { appBar.setExpanded(true) })
        bottomBar.setOnReselectListener(onAny = { requireBinding().recyclerView.scrollToPosition(0) })
    }

    override fun setContentLists(contentLists: List<ViewData>) {
        requireBinding().errorView.hide()
        requireBinding().subscriptionView.hide()
        // A local copy, because a mutable property cannot be smart-cast to non-null.
        val adapter = contentAdapter
        // A view created anew (coming back to home) has no adapter yet: it gets one with these lists.
        if (adapter == null || requireBinding().recyclerView.adapter == null) {
            contentAdapter = ContentListAdapter(contentLists, magazineWithTitle = true).apply {
                // Three routes: a list header opens the full list, a content tap opens the
                // magazine screen, and an action tap registers the holder and then asks the
                // presenter.
                setActionListeners(
                    onContentListClicked = { openContentList(it) },
                    onContentClicked = { openMagazineFromContent(it) },
                    onContentActionClicked = { holder, content -> bindContentViewHolder(holder, content) }
                )
                setRubricClickListener { openRubricList(it) }
                // The holders query this fragment for their menus and report selections, hides and
                // removals back to it.
                setChildContentActionsHandler(this@MagazineListFragment2)
            }
            requireBinding().recyclerView.adapter = contentAdapter
        } else {
            // Reuses the existing adapter, so the listeners attached above stay in place.
            adapter.updateItems(contentLists)
        }
    }

    override fun setLoading(show: Boolean) {
        requireBinding().refreshLayout.isRefreshing = show
    }

    /**
     * False when no holder is registered for the document or its entry was nulled by
     * onHolderRemoved; for example, after onHolderRemoved("42"), document 42 can no longer be
     * shown.
     */
    override fun canShowContent(content: ContentItem): Boolean =
        content is MagazineDocumentViewData && viewHolders[content.documentId]?.isReady() ?: false

    override fun showContent(content: ContentItem) {
        if (content is MagazineDocumentViewData) {
            // Does nothing when the document has no registered holder.
            viewHolders[content.documentId]?.updateLayoutHeight()
        }
    }

    override fun showMagazine(actionParams: ActionParams) {
        // actionParams.id is a document id, which is the map key; with no holder the call returns
        // without effect.
        val holder = viewHolders[actionParams.id] ?: return
        actionParams.removedActions.forEach { holder.selectAdapterItem(it) }
        // Missing params count as false, and the hide state decides the third argument of the
        // follow and favourite toggles. With HIDE_ID true, both get false there and the hidden
        // toggle is selected as on.
        val isHidden = actionParams.params[HIDE_ID] ?: false
        holder.selectItem(ToggleItem.createFollowToggle(FOLLOW_ID, actionParams.params[FOLLOW_ID] ?: false, !isHidden, actionParams.isTrialMode))
        holder.selectItem(ToggleItem.createFavoriteToggle(FAVORITE_ID, actionParams.params[FAVORITE_ID] ?: false, !isHidden, actionParams.isTrialMode))
        holder.selectItem(ToggleItem.createHiddenToggle(HIDE_ID, isHidden, actionParams.isTrialMode))
    }

    override fun showApiMessage(message: String) = showMessage(message)

    override fun showGenericError() = showMessage(translated(StringKey.error_unable_to_process))

    override fun showNoConnection() = showMessage(translated(StringKey.error_no_connectivity_toast_title))

    override fun showConnectionError() {
        // The subscription view is hidden first so that only the error view shows; its retry
        // reloads the lists.
        requireBinding().subscriptionView.hide()
        requireBinding().errorView.showNoConnectivity { presenter.reloadLists() }
    }

    override fun showErrorScreen() {
        requireBinding().subscriptionView.hide()
        requireBinding().errorView.showNoData { presenter.reloadLists() }
    }

    override fun showErrorBanner() = showMessage(translated(StringKey.error_no_data_toast_title))

    override fun showMaintenanceScreen() {
        requireBinding().subscriptionView.hide()
        requireBinding().errorView.showMaintenance { presenter.reloadLists() }
    }

    override fun showMaintenanceBanner() = showMessage(translated(StringKey.error_maintenance_view_message))

    override fun showNoSelectedPlan() {
        // The lists are emptied before a subscription state is shown, so no stale magazines remain
        // behind it.
        clearLists()
        requireBinding().subscriptionView.showNoActiveSubscription()
    }

    override fun showWebNoActiveSubscription() {
        clearLists()
        // Here the retry checks the platform subscription instead of reloading the lists.
        requireBinding().subscriptionView.showCanceledWebSubscription { presenter.checkPlatformSubscription() }
    }

    override fun showExternalUserBlocked() {
        clearLists()
        requireBinding().subscriptionView.showUserBlocked { presenter.reloadLists() }
    }

    override fun showAndroidSubscriptionInfo() {
        // Opens the store's subscription management page in the browser.
        requireContext().openInBrowser("https://play.google.com/store/account/subscriptions")
    }

    override fun clearState() {
        // Null-safe: before the first setContentLists there is no adapter, and the payload is
        // dropped.
        contentAdapter?.addPayload(PAYLOAD_ICON_BUTTON_STATE_UPDATED)
    }

    override fun showHiddenUndo(publicationGroupId: Long) {
        // The payload carries the group id so that the adapter can tell which group's rows it
        // concerns.
        contentAdapter?.addPayload(ContentPayload("publication_group_removed", publicationGroupId))
    }

    override fun showGroupHidden() = showMessage(translated(StringKey.kiosk_hide_group_notification_title))

    override fun showGroupRevealed() = showMessage(translated(StringKey.kiosk_reveal_group_notification_title))

    override fun showFollowed() = showMessage(translated(StringKey.follow_toast_message))

    override fun showUnfollowed() = showMessage(translated(StringKey.unfollowed_toast_message))

    override fun onFavorited() = showMessage(translated(StringKey.add_favorite_toast_message))

    override fun onUnfavorited() = showMessage(translated(StringKey.remove_favorite_toast_message))

    override fun hideLoading() = showMessage(translated(StringKey.error_storage_full_message))

    override fun showTrialPrompt() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.registrationWithSocialsFragment)
        }
    }

    override fun showAccessMode(mode: AppMode) {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.trialExpiredFragment, TrialExpiredFragment.newArgs(mode))
        }
    }

    override fun showRestrictedGroup(publicationGroupId: Long) {
        // The dialog's confirm callback follows the group again through the presenter.
        dialogHelper.showHidePublicationDialog({ presenter.followPublicationGroup(publicationGroupId) },
            requireActivity().supportFragmentManager, MAGAZINES_HIDE_GROUP_DIALOG_TAG)
    }

    override fun openMagazine(magazineParams: MagazineReaderParams) {
        if (isNavigationEnabled()) {
            // The first six reader params are passed by position and the rest by name into the
            // navigator's params.
            appServices.open(
                this,
                DocumentNavigator.Params(
                    magazineParams.id, magazineParams.groupName, magazineParams.publicationIssueTitle,
                    magazineParams.documentCover, magazineParams.fileSize, magazineParams.page,
                    documentUrl = magazineParams.documentUrl,
                    coverWidth = magazineParams.coverWidth,
                    coverHeight = magazineParams.coverHeight
                )
            )
        }
    }

    override fun showMobileNetworkWarning(continueAction: () -> Unit) {
        // continueAction is handed to the dialog unchanged; this fragment never calls it.
        dialogHelper.showMobileNetworkDialog(continueAction, requireActivity().supportFragmentManager, MAGAZINES_MOBILE_NETWORK_DIALOG_TAG)
    }

    override fun showMeteredNetworkWarning(continueAction: () -> Unit) {
        // Same pattern as the mobile network warning, with its own dialog and tag.
        dialogHelper.showLimitedWifiDialog(continueAction, requireActivity().supportFragmentManager, MAGAZINES_METERED_WI_FI_DIALOG_TAG)
    }

    override fun showPublicationGroupInfo(publicationGroupName: String, profileId: Long, publicationGroupId: Long) {
        if (isNavigationEnabled()) {
            findNavController().showDownloadsFragment(publicationGroupName, profileId, publicationGroupId)
        }
    }

    override fun showDocumentTitle(documentId: String, title: String) {
        // Read, download again and delete, each for this document.
        dialogHelper.showExpiredDownloadDialog(
            title,
            { presenter.openDocumentDetails(documentId) },
            { presenter.cancelDownload(documentId) },
            { presenter.resumeDownload(documentId) },
            requireActivity().supportFragmentManager,
            MAGAZINES_EXPIRED_DOWNLOAD_DIALOG_TAG
        )
    }

    override fun onDownloadStarted(documentId: String) {
        // Both callbacks carry the same documentId.
        dialogHelper.showCancelDownloadDialog({ presenter.openDocumentById(documentId) }, { presenter.showDocumentInfo(documentId) },
            requireActivity().supportFragmentManager, MAGAZINES_CANCEL_DOWNLOAD_DIALOG_TAG)
    }

    override fun onDownloadFinished(id: String, downloadedDocument: DownloadedDocument?) {
        // The download item is rebuilt with the finished document, and it is enabled unless the
        // access mode is trial; with no holder registered nothing changes.
        viewHolders[id]?.selectItem(DownloadItem.createItem(DOWNLOAD_ID, !presenter.isAccessModeTrial(), downloadedDocument))
    }

    override fun onDownloadFailed(id: String, downloadedDocument: DownloadedDocument?, error: DownloadState.Error) {
        // Same as onDownloadFinished, with the error passed along so that the item can reflect the
        // failure.
        viewHolders[id]?.selectItem(DownloadItem.createItem(DOWNLOAD_ID, !presenter.isAccessModeTrial(), downloadedDocument, error))
    }

    /**
     * Only magazine documents get a menu state, looked up by their publication group; any other
     * content gets null.
     */
    override fun getContentMenu(content: ContentItem): IconButtonState? =
        if (content is MagazineDocumentViewData) presenter.getFollowState(content.publicationGroupId) else null

    override fun getDropdownItems(content: ContentItem): List<DropdownItem>? =
        if (content is MagazineDocumentViewData && !presenter.isSubscriptionExpired()) {
            // Every toggle starts off. showMagazine later selects the real follow, favourite and
            // hide values for the holder.
            listOf(
                ToggleItem.createFollowToggle(FOLLOW_ID, false, false, presenter.isAccessModeTrial()),
                ToggleItem.createFavoriteToggle(FAVORITE_ID, false, false, presenter.isAccessModeTrial()),
                ButtonItem.createShareItem(SHARE_ID),
                ToggleItem.createHiddenToggle(HIDE_ID, false, presenter.isAccessModeTrial()),
                DownloadItem.createItem(DOWNLOAD_ID, !presenter.isAccessModeTrial()),
                ButtonItem.createReadItem(READ_ID, true),
                ButtonItem.createShowAllItem(SHOW_ALL_ID)
            )
        } else {
            // Non-magazine content, and any content while the subscription has expired, gets no
            // dropdown.
            null
        }

    override fun onDropdownItemSelected(content: ContentItem, dropdownItem: DropdownItem) {
        // Selections on anything but a magazine document are ignored.
        val magazine = content as? MagazineDocumentViewData ?: return
        when (dropdownItem.id) {
            FOLLOW_ID -> presenter.showGroupDetails(magazine.publicationGroupId)
            FAVORITE_ID -> presenter.showMagazineSubscription(magazine.documentId, magazine.publicationGroupId)
            SHARE_ID -> ShareLauncher(appNavigator).share(magazine, requireActivity())
            HIDE_ID -> presenter.showGroupSettings(magazine.publicationGroupId)
            // Acts only when the selected item really is a DownloadItem, so that its downloaded
            // document can be passed on.
            DOWNLOAD_ID -> (dropdownItem as? DownloadItem)?.let {
                presenter.handleDownloadState(magazine.documentId, it.downloadedDocument)
            }
            READ_ID -> presenter.showMagazineMenu(magazine.documentId)
            // For example, group id 15 gives a link whose url is lists/ followed by the section
            // value and /15.
            SHOW_ALL_ID -> openPublicationList(
                ContentLink.create(Section.PUBLICATION_GROUPS, magazine.publicationGroupId), magazine.label
            )
        }
    }

    override fun onContentHidden(content: ContentItem) {
        // Only magazine documents react, through their publication group.
        if (content is MagazineDocumentViewData) presenter.showGroupDetails(content.publicationGroupId)
    }

    override fun onHolderRemoved(holderId: String) {
        // The key is kept with a null value; canShowContent, showMagazine and the download
        // callbacks treat null the same as a missing holder.
        viewHolders[holderId] = null
    }

    /**
     * The holder is registered before the presenter is told, so its callbacks already find it.
     */
    private fun bindContentViewHolder(viewHolder: BaseContentViewHolder, content: ContentItem) {
        if (content is MagazineDocumentViewData) viewHolders[content.documentId] = viewHolder
        presenter.handleContentClick(content)
    }

    private fun openContentList(contentList: ViewData) {
        if (contentList is MagazineListViewData) {
            // A server link is preferred, and fromUrl falls back to Section.HOME when no section
            // matches the path; without a link the list is opened as a rubric by its id.
            val link = contentList.more?.link
            openPublicationList(
                if (link != null) ContentLink.fromUrl(link) else ContentLink.create(Section.RUBRICS, contentList.id),
                contentList.title
            )
        }
    }

    private fun openRubricList(rubric: Rubric) {
        openPublicationList(ContentLink.create(Section.RUBRICS, rubric.id), rubric.name)
    }

    private fun openMagazineFromContent(content: ContentItem) {
        if (content is MagazineDocumentViewData && isNavigationEnabled()) {
            // Opens the magazine screen for the document and passes its limited-edition flag.
            findNavController().navigate(
                R.id.magazineFragment,
                MagazineFragment.newArguments(content.documentId, content.label, isLimitedEdition = content.isLimitedEdition)
            )
        }
    }

    private fun openPublicationList(link: ContentLink, title: String) {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.magazineListFragment, MagazineListFragment.newArguments(link, title))
        }
    }

    private fun clearLists() {
        requireBinding().errorView.hide()
        // The adapter stays attached, so a later setContentLists updates it in place.
        contentAdapter?.updateItems(emptyList())
    }

    /**
     * The key is mapped to its translation name and then resolved through appNavigator.
     */
    private fun translated(key: StringKey) = appNavigator.getString(TranslationNames.getTranslationName(key))

    private fun showMessage(message: String) {
        // Anchored to the refresh layout so that it shows over the list area.
        Snackbar.make(requireBinding().refreshLayout, message, Snackbar.LENGTH_SHORT).showSnackbar(true)
    }

    /**
     * Fails with a NullPointerException outside the view's lifetime.
     */
    private fun requireBinding() = binding!!

    companion object {
        // Dropdown item ids, also the keys of ActionParams.params.
        private const val FOLLOW_ID = 0
        private const val FAVORITE_ID = 1
        private const val SHARE_ID = 2
        private const val HIDE_ID = 3
        private const val DOWNLOAD_ID = 4
        private const val READ_ID = 5
        private const val SHOW_ALL_ID = 6
        /**
         * The payload passed to the adapter by clearState.
         */
        private const val PAYLOAD_ICON_BUTTON_STATE_UPDATED = "icon_button_state_updated"
        /**
         * These tags tell this screen's dialogs apart in the activity's fragment manager.
         */
        private const val MAGAZINES_HIDE_GROUP_DIALOG_TAG = "magazinesHideGroupConfirmationDialog"
        private const val MAGAZINES_MOBILE_NETWORK_DIALOG_TAG = "magazinesMobileNetworkDialogTag"
        private const val MAGAZINES_METERED_WI_FI_DIALOG_TAG = "magazinesMeteredWiFiDialogTag"
        private const val MAGAZINES_EXPIRED_DOWNLOAD_DIALOG_TAG = "magazinesExpiredDownloadConfirmationDialogTag"
        private const val MAGAZINES_CANCEL_DOWNLOAD_DIALOG_TAG = "magazinesCancelDownloadConfirmationDialogTag"
    }
}
