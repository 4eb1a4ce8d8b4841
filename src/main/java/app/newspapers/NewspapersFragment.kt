/*
 * Shows the newspapers home list in a RecyclerView and serves as the view for
 * NewspapersListPresenter. The presenter pushes lists, error and subscription states, snackbar
 * messages and navigation requests through the ContentView overrides. User taps go back to the
 * presenter through adapter listeners, dropdown selections and dialog callbacks. A map from
 * document id to view holder is filled when a row's action button is tapped, which lets later
 * callbacks such as performAction and the download results update that exact row. The binding
 * exists only from onCreateView to onDestroyView, so any method that touches views must run inside
 * that window.
 */
package app.newspapers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.Rubric
import com.fenrivex.presentation.documentList.MagazineListFragment
import com.fenrivex.presentation.magazine.MagazineFragment
import com.fenrivex.presentation.profile.ProfileFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import app.alerts.DownloadAlertManager
import app.base.BaseAppBarFragment
import app.core.showDownloadsFragment
import com.fenrivex.R
import app.databinding.BannerListBinding
import app.docviewer.navigation.DocumentNavigator
import app.download.DownloadState
import app.home2.ActionParams
import app.dto.Section
import app.list.ButtonItem
import app.list.ContentPayload
import app.list.DownloadItem
import app.list.DropdownItem
import app.list.ToggleItem
import app.magazine.MagazineReaderParams
import app.magazine.repository.ContentLink
import app.profile.UserProfile
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppMode
import app.util.IconButtonState
import app.util.ShareLauncher
import app.util.openInBrowser
import app.util.showSnackbar
import app.viewdata.ContentItem
import app.viewdata.MagazineDocumentViewData
import app.viewdata.MagazineListViewData
import app.viewdata.ViewData
import actions.BaseContentViewHolder
import actions.ContentActionsHandler
import app.ui.holder.ContentListAdapter

/**
 * Also implements ContentActionsHandler; setupContentAdapter hands this instance to the adapter as
 * the child handler, so row-level dropdown queries and selections arrive in getDropdownItems,
 * getContentMenu and onDropdownItemSelected here.
 */
class NewspapersFragment : BaseAppBarFragment<ContentView, NewspapersListPresenter>(),
    ContentView,
    ContentActionsHandler {

    /**
     * Assigned in setupRecyclerView as a vertical, non-reversed layout; being lateinit, reading it
     * before onViewBound throws.
     */
    private lateinit var documentListsLayoutManager: LinearLayoutManager
    /**
     * Null after onDestroyView. setupRecyclerView first assigns an unattached adapter with an
     * empty list; the first updateContentLists call replaces it with one that has listeners and is
     * attached to the RecyclerView.
     */
    private var contentAdapter: ContentListAdapter? = null
    /**
     * Non-null only between onCreateView and onDestroyView; always read through requireBinding.
     */
    private var binding: BannerListBinding? = null

    /**
     * Shows every confirmation dialog here; each call passes the activity's fragment manager and
     * one of the companion tags.
     */
    private val dialogHelper = DownloadAlertManager(appNavigator)
    /**
     * Keyed by document id. bindContentViewHolder adds entries and onHolderRemoved sets them to
     * null rather than removing them, so a lookup for a gone row yields null and the ?. calls skip
     * it. onDestroyView clears the map.
     */
    private val viewHolders = mutableMapOf<String, BaseContentViewHolder?>()

    override fun createPresenter(): NewspapersListPresenter = NewspapersListPresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the returned root is handed back to the fragment
        // framework, which attaches it.
        binding = BannerListBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The holders belong to the destroyed RecyclerView, so they are dropped along with the
        // adapter and binding; any requireBinding call after this throws until onCreateView runs
        // again.
        viewHolders.clear()
        contentAdapter = null
        binding = null
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        // The layout manager is set here before any list arrives; the refresh and banner listeners
        // are wired once per created view.
        setupToolbar()
        setupRecyclerView()
        setupRefreshListener()
        setupRegionalBanner()
    }

    override fun navigateBack() {
        // Only shows the translated unfollowed message as a short snackbar anchored on the motion
        // layout.
        Snackbar.make(
            requireBinding().motionLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.unfollowed_toast_message)),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun setLoading(show: Boolean) {
        // The same refresh indicator is started by pull-to-refresh in setupRefreshListener.
        requireBinding().refreshLayout.isRefreshing = show
    }

    override fun hideLoading() {
        // Like the other message methods here, resolves the text in two steps, StringKey to
        // translation name and then to a string via appNavigator; this one shows the storage-full
        // message for the long duration.
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_storage_full_message)),
            Snackbar.LENGTH_LONG
        ).showSnackbar(true)
    }

    override fun hideLoading2() {
        Snackbar.make(
            requireBinding().recyclerView,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_data_toast_title)),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun showProfile(profile: UserProfile) {
        // Runs only while on the home destination; see isNavigationEnabled.
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_newspapers_to_profile,
                ProfileFragment.createEditBundle(profile, false)
            )
        }
    }

    override fun showLoadError() {
        // The error view and the subscription view share the screen, so each error state hides the
        // subscription view first; the retry action reloads every list through the presenter.
        requireBinding().subscriptionView.hide()
        requireBinding().errorView.showMaintenance { presenter?.loadLists() }
    }

    override fun showPublicationGroupInfo(
        publicationGroupName: String,
        profileId: Long,
        publicationGroupId: Long
    ) {
        if (isNavigationEnabled()) {
            // Extension on NavController that takes the group name, profile id and group id in
            // that order.
            findNavController().showDownloadsFragment(
                publicationGroupName, profileId, publicationGroupId
            )
        }
    }

    override fun showTrialPrompt() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_newspapers_to_trialPrompt)
        }
    }

    override fun showAccessMode(mode: AppMode) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_newspapers_to_trialExpired,
                TrialExpiredFragment.newArgs(mode)
            )
        }
    }

    override fun showMobileNetworkWarning(continueAction: () -> Unit) {
        dialogHelper.showMobileNetworkDialog(
            continueAction, requireActivity().supportFragmentManager,
            NEWSPAPERS_MOBILE_NETWORK_DIALOG_TAG
        )
    }

    fun showMobileNetworkWarning2(continueAction: () -> Unit) {
        dialogHelper.showMobileReadDialog(
            continueAction, requireActivity().supportFragmentManager,
            NEWSPAPERS_MOBILE_NETWORK_DIALOG_TAG
        )
    }

    override fun showMeteredNetworkWarning(continueAction: () -> Unit) {
        dialogHelper.showLimitedWifiDialog(continueAction, requireActivity().supportFragmentManager, NEWSPAPERS_METERED_WI_FI_DIALOG_TAG)
    }

    override fun showNewspapers(newspapersLists: List<ViewData>) {
        // Both overlay views are hidden before data is shown, so a successful load clears any
        // earlier error or subscription state.
        requireBinding().errorView.hide()
        requireBinding().subscriptionView.hide()
        updateContentLists(newspapersLists)
    }

    override fun showRestrictedGroup(publicationGroupId: Long) {
        // The presenter request runs only as the dialog's confirm callback, with the group id
        // captured in the lambda.
        dialogHelper.showHidePublicationDialog({
            presenter.requestGroupData(publicationGroupId)
        }, requireActivity().supportFragmentManager, NEWSPAPERS_HIDE_GROUP_CONFIRMATION_DIALOG_TAG)
    }

    override fun onPublicationGroupRemoved(publicationGroupId: Long) {
        // Passes the removal to the adapter as a keyed payload that carries the group id, instead
        // of rebuilding the item list.
        val payload = ContentPayload("publication_group_removed", publicationGroupId)
        contentAdapter?.addPayload(payload)
    }

    override fun onDownloadStarted(documentId: String) {
        // The first callback opens the document and the second removes it; the dialog decides
        // which one runs.
        dialogHelper.showCancelDownloadDialog({
            presenter?.openDocument(documentId)
        }, {
            presenter?.removeDocument(documentId)
        }, requireActivity().supportFragmentManager, NEWSPAPERS_CANCEL_DOWNLOAD_CONFIRMATION_DIALOG_TAG)
    }

    override fun showSettings() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_unable_to_process)),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun onFavorited() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.add_favorite_toast_message)),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun finishView() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.kiosk_reveal_group_notification_title)),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun showDialog() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.kiosk_hide_group_notification_title)),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun showOfflineMessage() {
        requireBinding().subscriptionView.hide()
        requireBinding().errorView.showNoConnectivity { presenter?.loadLists() }
    }

    override fun showNetworkError() {
        requireBinding().subscriptionView.hide()
        requireBinding().errorView.showNoData { presenter?.loadLists() }
    }

    override fun showContent(content: ContentItem) {
        // Only magazine documents are stored in viewHolders; other content, or a document whose
        // holder was never recorded or was removed, is ignored.
        if (content is MagazineDocumentViewData) {
            viewHolders[content.documentId]?.let {
                it.updateLayoutHeight()
            }
        }
    }

    override fun showLoading() {
        // The payload is a bare string constant with no id attached.
        contentAdapter?.addPayload(PAYLOAD_ICON_BUTTON_STATE_UPDATED)
    }

    override fun reloadContent() {
        // The three subscription states (blocked, no subscription, canceled web subscription)
        // follow one pattern: hide the error view, empty the adapter, then show the state. Only
        // blocked and canceled offer an action.
        requireBinding().errorView.hide()
        contentAdapter?.updateItems(emptyList())

        requireBinding().subscriptionView.showUserBlocked { presenter?.loadLists() }
    }

    override fun showSubscriptionInfo() {
        requireBinding().errorView.hide()
        contentAdapter?.updateItems(emptyList())

        requireBinding().subscriptionView.showNoActiveSubscription()
    }

    override fun clearContent() {
        requireBinding().errorView.hide()
        contentAdapter?.updateItems(emptyList())

        // The action asks the presenter to handle the store redirect.
        requireBinding().subscriptionView.showCanceledWebSubscription { presenter.handleStoreRedirect() }
    }

    override fun isContentAvailable(content: ContentItem): Boolean {
        return when (content) {
            is MagazineDocumentViewData -> {
                val holder = viewHolders[content.documentId]
                // Returns false when the id has no entry, when the entry was nulled by
                // onHolderRemoved, or when the holder reports not ready.
                holder?.isReady() ?: false
            }
            else -> false
        }
    }

    override fun getContentMenu(content: ContentItem): IconButtonState? {
        return when (content) {
            is MagazineDocumentViewData -> presenter.getFollowState(content.publicationGroupId)
            else -> null
        }
    }

    override fun getDropdownItems(content: ContentItem): List<DropdownItem>? {
        return when {
            // Returns null for non-magazine content and when the subscription is expired.
            // Otherwise it returns dropdownItems, which is rebuilt on each read so the trial flag
            // is current.
            content is MagazineDocumentViewData && !presenter.isSubscriptionExpired -> dropdownItems
            else -> null
        }
    }

    override fun onDropdownItemSelected(
        content: ContentItem,
        dropdownItem: DropdownItem
    ) {
        (content as? MagazineDocumentViewData)?.let { magazine ->
            when (dropdownItem.id) {
                0 -> presenter.onFollowClick(magazine.publicationGroupId)
                // Favorite is toggled with both the document id and its group id.
                1 -> presenter.toggleFavorite(
                    magazine.documentId, magazine.publicationGroupId
                )
                2 -> showContentDialog(magazine)
                3 -> presenter.onHiddenTitleClick(magazine.publicationGroupId)
                // Id 4 acts only when the selected item really is a DownloadItem, and forwards its
                // downloaded document to the presenter.
                4 -> {
                    (dropdownItem as? DownloadItem)?.let { downloadItem ->
                        presenter.onDownloadStateChanged(
                            magazine.documentId, downloadItem.downloadedDocument
                        )
                    }
                }
                5 -> presenter.loadMagazine(magazine.documentId)
                // Show all opens the publication list for the document's group.
                6 -> openPublicationGroups(magazine)
            }
        }
    }

    override fun openMagazine(magazineParams: MagazineReaderParams) {
        if (isNavigationEnabled()) {
            // Maps the reader params onto DocumentNavigator.Params; the first six arguments are
            // positional, so their order must match the Params constructor.
            appServices.open(
                this,
                DocumentNavigator.Params(
                    magazineParams.id, magazineParams.groupName, magazineParams.publicationIssueTitle, magazineParams.documentCover,
                    magazineParams.fileSize, magazineParams.page,
                    documentUrl = magazineParams.documentUrl,
                    coverWidth = magazineParams.coverWidth,
                    coverHeight = magazineParams.coverHeight
                )
            )
        }
    }

    override fun onContentHidden(content: ContentItem) {
        // Hiding a row is forwarded to the presenter as a follow click on its publication group.
        when (content) {
            is MagazineDocumentViewData -> presenter.onFollowClick(content.publicationGroupId)
            else -> Unit
        }
    }

    override fun scrollToTop() {
        // The banner's secondary button calls showEmptyState, which runs the opposite transition.
        requireBinding().motionLayout.transitionToStart()
    }

    override fun showEmptyState() {
        requireBinding().motionLayout.transitionToEnd()
    }

    override fun onDownloadFailed(
        id: String, downloadedDocument: DownloadedDocument?,
        error: DownloadState.Error
    ) {
        // Rebuilds the download entry with id 4, enabled unless trial access applies, and carrying
        // the error; it replaces the item on the row's holder if that holder is still recorded.
        viewHolders[id]?.selectItem(
            DownloadItem.createItem(
                4, !presenter.isTrialAccess, downloadedDocument, error
            )
        )
    }

    override fun onDownloadFinished(id: String, downloadedDocument: DownloadedDocument?) {
        // Same id and enabled rule as onDownloadFailed, but without an error.
        val newItem = DownloadItem.createItem(
            4, !presenter.isTrialAccess, downloadedDocument
        )
        viewHolders[id]?.selectItem(
            newItem
        )
    }

    override fun refresh() {
        // Selecting any bottom bar tab expands the app bar; reselecting scrolls the list back to
        // position 0.
        bottomBar.setOnSelectListener(onAny = {
            appBar.setExpanded(true)
        })
        bottomBar.setOnReselectListener(onAny = {
            requireBinding().recyclerView.scrollToPosition(0)
        })
    }

    override fun performAction(actionParams: ActionParams) {
        // The ids in removedActions go to the holder first, and only then are the follow, favorite
        // and hidden toggles rebuilt from the params.
        viewHolders[actionParams.id]?.let { viewHolder ->
            removeActions(viewHolder, actionParams.removedActions)
            applyActionParams(viewHolder, actionParams)
        }
    }

    override fun onHolderRemoved(holderId: String) {
        // The key stays in the map with a null value.
        viewHolders[holderId] = null
    }

    override fun showError(errorMessage: String) {
        // Shows the given message as is, with no translation lookup.
        Snackbar.make(requireBinding().recyclerView, errorMessage, Snackbar.LENGTH_SHORT).showSnackbar(true)
    }

    override fun showEmptyList() {
        Snackbar
            .make(
                requireBinding().motionLayout,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.follow_toast_message)),
                Snackbar.LENGTH_SHORT
            ).showSnackbar(true)
    }

    override fun showNoConnection() {
        Snackbar.make(
            requireBinding().recyclerView,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_connectivity_toast_title)),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun showProgress() {
        Snackbar.make(
            requireBinding().recyclerView,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_maintenance_view_message)),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun hideProgress() {
        // Opens a fixed subscriptions page in the browser.
        requireContext().openInBrowser(
            "https://play.google.com/store/account/subscriptions"
        )
    }

    private fun openMagazine(id: String, label: String) {
        // Private overload that navigates to the magazine screen by id and label, unlike the
        // override above, which opens the document reader.
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_newspapers_to_magazine,
                MagazineFragment.newArguments(id, label)
            )
        }
    }

    private fun openPublicationGroups(content: ContentItem) {
        when (content) {
            is MagazineDocumentViewData -> {
                // Builds a PUBLICATION_GROUPS link from the group id and titles the list with the
                // document label.
                openPublicationList(
                    ContentLink.create(
                        Section.PUBLICATION_GROUPS,
                        content.publicationGroupId
                    ),
                    content.label
                )
            }
            else -> Unit
        }
    }

    private fun openRubricList(rubric: Rubric) {
        // Rubric links use the NEWSPAPERS section with the rubric id, titled with the rubric name.
        openPublicationList(
            ContentLink.create(Section.NEWSPAPERS, rubric.id), rubric.name
        )
    }

    private fun openContentList(contentList: ViewData) {
        when (contentList) {
            is MagazineListViewData -> {
                val more = contentList.more
                // Example: a list whose more.link is set opens ContentLink.fromUrl of that link;
                // when more or its link is null, it falls back to NEWSPAPERS plus the list's own
                // id. Both cases use the list title.
                when {
                    more?.link != null -> {
                        openPublicationList(
                            ContentLink.fromUrl(more.link),
                            contentList.title
                        )
                    }
                    else -> {
                        openPublicationList(
                            ContentLink.create(Section.NEWSPAPERS, contentList.id), contentList.title
                        )
                    }
                }
            }
            else -> Unit
        }
    }

    private fun showContentDialog(content: ContentItem) {
        // A new ShareLauncher is made for each share.
        ShareLauncher(
            appNavigator
        ).share(content, requireActivity())
    }

    private fun bindContentViewHolder(viewHolder: BaseContentViewHolder, content: ContentItem) {
        // The holder is recorded before the presenter hears of the click, so presenter callbacks
        // that look up this document id (performAction, download results, showContent) can reach
        // the row.
        when (content) {
            is MagazineDocumentViewData -> viewHolders[content.documentId] = viewHolder
            else -> Unit
        }

        presenter.onContentClicked(content)
    }

    private fun setupContentAdapter(newspapersLists: List<ViewData>) {
        // List taps go to openContentList, item taps to openMagazineFromContent and action-button
        // taps to bindContentViewHolder.
        contentAdapter = ContentListAdapter(newspapersLists, magazineWithTitle = true).apply {
            setActionListeners(
                onContentListClicked = { openContentList(it) },
                onContentClicked = { openMagazineFromContent(it) },
                onContentActionClicked = { holder, content -> bindContentViewHolder(holder, content) }
            )
            setRubricClickListener { openRubricList(it) }
            setChildContentActionsHandler(this@NewspapersFragment)
        }
        // Replaces the unattached placeholder from setupRecyclerView.
        requireBinding().recyclerView.adapter = contentAdapter
    }

    private fun updateContentLists(newspapersLists: List<ViewData>) {
        // The first call, when no adapter is attached yet, builds and attaches a wired adapter.
        // Later calls reattach the existing one and swap its items. If an adapter is attached but
        // contentAdapter is null, nothing happens.
        when {
            requireBinding().recyclerView.adapter == null -> {
                setupContentAdapter(newspapersLists)
            }
            contentAdapter != null -> {
                if (requireBinding().recyclerView.adapter != null) {
                    requireBinding().recyclerView.adapter = contentAdapter
                }
                contentAdapter?.updateItems(newspapersLists)
            }
        }
    }

    private fun openMagazineFromContent(magazine: ContentItem) {
        when (magazine) {
            is MagazineDocumentViewData -> {
                openMagazine(magazine.documentId, magazine.label)
            }
            else -> Unit
        }
    }

    private fun openPublicationList(link: ContentLink, title: String) {
        // Every list navigation goes to the magazine list destination with a link and a title.
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_newspapers_to_magazineList,
                MagazineListFragment.newArguments(link, title)
            )
        }
    }

    override fun isNavigationEnabled(): Boolean {
        // After a navigate call the current destination changes, so later navigation requests are
        // skipped until the user is back on home; a null destination also counts as disabled.
        return findNavController().currentDestination?.id == R.id.homeFragment
    }

    /**
     * Throws NullPointerException outside the onCreateView to onDestroyView window.
     */
    private fun requireBinding() = binding!!

    // Dropdown item ids: 0 follow, 1 favorite, 2 share, 3 hide, 4 download, 5 read, 6 show all
    private val dropdownItems: List<DropdownItem>
        get() = listOf(
            ToggleItem.createFollowToggle(
                0, false, false,
                isTrialMode = presenter.isTrialAccess
            ),
            ToggleItem.createFavoriteToggle(
                1, false, false,
                isTrialMode = presenter.isTrialAccess
            ),
            ButtonItem.createShareItem(2),
            ToggleItem.createHiddenToggle(
                3, false, isTrialMode = presenter.isTrialAccess
            ),
            DownloadItem.createItem(4, !presenter.isTrialAccess),
            ButtonItem.createReadItem(5, true),
            ButtonItem.createShowAllItem(6)
        )

    private fun setupRefreshListener() {
        // Pull-to-refresh reloads every list through the presenter.
        requireBinding().refreshLayout.setOnRefreshListener {
            presenter?.loadLists()
        }
    }

    private fun setupRecyclerView() {
        // This adapter has no listeners and is not attached; the RecyclerView still has no
        // adapter, so the first updateContentLists call replaces it.
        contentAdapter = ContentListAdapter(listOf<ViewData>(), magazineWithTitle = true)
        documentListsLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        with(requireBinding()) {
            recyclerView.layoutManager = documentListsLayoutManager
        }
    }

    private fun setupRegionalBanner() {
        // Banner texts come from translation keys; the primary button asks the presenter for the
        // profile, and the secondary button runs showEmptyState.
        requireBinding().bannerView.setMessage(
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.regional_banner_message)
            )
        )

        requireBinding().bannerView.setPrimaryButtonText(
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.regional_banner_positive_button_short)
            )
        )
        requireBinding().bannerView.setSecondaryButtonText(
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.regional_banner_negative_button)
            )
        )

        requireBinding().bannerView.setPrimaryButtonClickListener {
            presenter.showProfile()
        }

        requireBinding().bannerView.setSecondaryButtonClickListener {
            showEmptyState()
        }
    }

    private fun setupToolbar() {
        // Reselects the bottom bar's current tab each time the view is bound.
        bottomBar.reselectCurrentTab()
    }

    private fun removeActions(
        viewHolder: BaseContentViewHolder,
        removedActions: List<Int>
    ) {
        // Each id is passed to the holder's selectAdapterItem in list order; an empty list does
        // nothing.
        removedActions.forEach { viewHolder.selectAdapterItem(it) }
    }

    private fun applyActionParams(viewHolder: BaseContentViewHolder, actionParams: ActionParams) {
        // Reads params by dropdown id (0 follow, 1 favorite, 3 hidden), and a null entry counts as
        // false. Example: entries 0 and 3 true give a follow toggle that is on but disabled, a
        // favorite toggle that is off and disabled, and a hidden toggle that is on.
        val isHidden = actionParams.params[3] ?: false
        val isTrial = actionParams.isTrialMode
        viewHolder.selectItem(
            ToggleItem.createFollowToggle(
                itemId = 0,
                isFollowing = actionParams.params[0] ?: false,
                isEnabled = !isHidden,
                isTrialMode = isTrial
            )
        )
        viewHolder.selectItem(
            ToggleItem.createFavoriteToggle(
                itemId = 1,
                isFavorite = actionParams.params[1] ?: false,
                isEnabled = !isHidden,
                isTrialMode = isTrial
            )
        )
        viewHolder.selectItem(
            ToggleItem.createHiddenToggle(
                itemId = 3,
                isHidden = isHidden,
                isTrialMode = isTrial
            )
        )
    }

    override fun onUnfavorited() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.remove_favorite_toast_message)
            ),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun showDocumentTitle(documentId: String, title: String) {
        // The three callbacks read, download again or delete the given document, in the order the
        // dialog helper takes them.
        dialogHelper.showExpiredDownloadDialog(
            title,
            { presenter.readDocument(documentId) },
            { presenter.downloadDocument(documentId) },
            { presenter.deleteDownload(documentId) },
            requireActivity().supportFragmentManager,
            NEWSPAPERS_EXPIRED_DOWNLOAD_CONFIRMATION_DIALOG_TAG
        )
    }

    companion object {
        /**
         * The payload that showLoading sends to the adapter.
         */
        private const val PAYLOAD_ICON_BUTTON_STATE_UPDATED =
            "icon_button_state_updated"
        /**
         * The dialog tags identify each dialog in the activity's fragment manager.
         */
        private const val NEWSPAPERS_CANCEL_DOWNLOAD_CONFIRMATION_DIALOG_TAG =
            "newspapersCancelDownloadConfirmationDialogTag"
        private const val NEWSPAPERS_EXPIRED_DOWNLOAD_CONFIRMATION_DIALOG_TAG =
            "newspapersExpiredDownloadConfirmationDialogTag"
        private const val NEWSPAPERS_HIDE_GROUP_CONFIRMATION_DIALOG_TAG =
            "newspapersHideGroupConfirmationDialog"
        private const val NEWSPAPERS_MOBILE_NETWORK_DIALOG_TAG =
            "newspapersMobileNetworkDialogTag"
        private const val NEWSPAPERS_METERED_WI_FI_DIALOG_TAG =
            "newspapersMeteredWiFiDialogTag"
    }
}
