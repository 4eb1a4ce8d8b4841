/*
 * Shows the downloaded documents of one publication group for one profile and acts as the
 * DownloadsView that a DownloadsPresenter drives. onViewBound builds the app bar, the empty view,
 * the list and two confirmation dialogs, then asks the presenter to reload, and the presenter
 * answers through the overridden view methods such as showDownloadList, setLoadingVisible and the
 * dialog methods. Taps on list items and menu items are passed on to the presenter. The adapter
 * holds the live edit-mode flag, and that flag and the last visible list position survive
 * recreation through onSaveInstanceState and onCreate.
 */
package com.fenrivex.presentation.downloads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.R
import com.fenrivex.presentation.common.views.AlertDialogFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import app.databinding.ConstraintListBinding
import app.docviewer.navigation.DocumentNavigator
import app.documents.DownloadedDocumentViewData
import app.documents.DownloadedDocumentsAdapter
import app.documents.DownloadsPresenter
import app.documents.DownloadsView
import app.documents.getDisplayTitle
import app.strings.StringKey
import app.strings.getTranslationName
import app.util.AppMode
import app.util.booleanToVisibility
import app.util.isTablet
import app.util.showSnackbar
import app.util.toGoneVisibility

class DownloadsFragment : BaseAppBarFragment<DownloadsView, DownloadsPresenter>(), DownloadsView {
    companion object {
        private const val PUBLICATION_GROUP_NAME_KEY = "publicationGroupName"
        private const val PROFILE_ID_KEY = "profileId"
        private const val PUBLICATION_GROUP_ID_KEY = "publicationGroupId"
        private const val IS_EDITING_KEY = "isEditing"
        private const val LAST_VISIBLE_POSITION = "lastVisiblePosition"

        /**
         * Builds the arguments Bundle under the same keys that the lazy properties below read, so
         * navigation to this fragment must pass this Bundle as its arguments.
         */
        fun newArguments(publicationGroupName: String, profileId: Long, publicationGroupId: Long) = Bundle().apply {
            putString(PUBLICATION_GROUP_NAME_KEY, publicationGroupName)
            putLong(PROFILE_ID_KEY, profileId)
            putLong(PUBLICATION_GROUP_ID_KEY, publicationGroupId)
        }
    }

    private lateinit var downloadsLayoutManager: LinearLayoutManager
    private lateinit var downloadsAdapter: DownloadedDocumentsAdapter
    /**
     * The dialog fields are kept so that a new request can dismiss the earlier instance before
     * replacing it. Delete and cancel are built once in onViewBound, while the other three are
     * rebuilt on each request.
     */
    private var deleteDialog: AlertDialogFragment? = null
    private var cancelDialog: AlertDialogFragment? = null
    private var expiredDialog: AlertDialogFragment? = null
    private var meteredWiFiDialog: AlertDialogFragment? = null
    private var mobileNetworkDialog: AlertDialogFragment? = null
    /**
     * Non-null only between onCreateView and onDestroyView, and the binding getter throws outside
     * that window.
     */
    private var _binding: ConstraintListBinding? = null
    private val binding: ConstraintListBinding
        get() = _binding!!

    /**
     * Carries the edit-mode flag across recreation only, from onCreate into initToolbar and
     * updateEditMode. While the view exists, the adapter's isEditing() is the value that counts.
     */
    private var isEditing: Boolean = false
    /**
     * Read once by showDownloadList and then reset, so a saved position is applied to the first
     * list delivered after recreation only.
     */
    private var lastVisiblePosition: Int = 0

    /**
     * Evaluated on first access and cached, and it throws if the arguments hold no string under
     * the name key.
     */
    private val publicationGroupName: String by lazy {
        arguments?.getString(PUBLICATION_GROUP_NAME_KEY)
            ?: throw IllegalStateException("DownloadsFragment must be called with publication group name")
    }

    private val profileId: Long by lazy {
        arguments?.getLong(PROFILE_ID_KEY)
            ?: throw IllegalStateException("DownloadsFragment must be called with profile id")
    }

    private val publicationGroupId: Long by lazy {
        arguments?.getLong(PUBLICATION_GROUP_ID_KEY)
            ?: throw IllegalStateException("DownloadsFragment must be called with publication group id")
    }

    /**
     * Remembers the last value given to setSelectionEnabled.
     */
    private var selectionEnabled = true

    /**
     * Shared by the navigation icon set in initToolbar and the one set in showDownloads, so both
     * behave the same way.
     */
    private val actionClickListener = View.OnClickListener { view ->
        onEditButtonClick(view)
    }

    /**
     * In edit mode the icon leaves edit mode, otherwise it pops one level off the navigation back
     * stack.
     */
    private fun onEditButtonClick(view: View) {
        if (downloadsAdapter.isEditing())
            exitEditMode()
        else
            findNavController().navigateUp()
    }

    private fun showSelectMenu() = appBar.hideMenuItem(R.id.action_select)
    private fun showDeleteMenu() = appBar.hideMenuItem(R.id.action_delete)

    private fun hideSelectMenu() = appBar.showMenuItem(R.id.action_select)
    private fun hideDeleteMenu() = appBar.showMenuItem(R.id.action_delete)

    override fun createPresenter(): DownloadsPresenter {
        return DownloadsPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On first creation there is no saved bundle, so the fallbacks give false and 0.
        isEditing = savedInstanceState?.getBoolean(IS_EDITING_KEY) ?: false
        lastVisiblePosition = savedInstanceState?.getInt(LAST_VISIBLE_POSITION) ?: 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The isInitialized checks avoid an UninitializedPropertyAccessException if state is saved
        // before initRecyclerView has run, and the fallbacks are false and 0.
        isEditing = (::downloadsAdapter.isInitialized && downloadsAdapter.isEditing())
        // For example, if rows 0 to 7 are on screen, 7 is saved and showDownloadList scrolls back
        // to row 7 after recreation.
        lastVisiblePosition = if (::downloadsLayoutManager.isInitialized) {
            downloadsLayoutManager.findLastVisibleItemPosition()
        } else {
            0
        }

        outState.putBoolean(IS_EDITING_KEY, isEditing)
        outState.putInt(LAST_VISIBLE_POSITION, lastVisiblePosition)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = ConstraintListBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference stops the destroyed view hierarchy from being held, and later
        // binding access throws.
        _binding = null
    }

    /**
     * The order matters. initRecyclerView must run before updateEditMode and before any presenter
     * callback, because both use the lateinit adapter. The reload comes last so its callbacks find
     * the views ready.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        initToolbar()
        initEmptyView()
        initRecyclerView()
        initDeleteDialog()
        initCancelDialog()
        updateEditMode()

        presenter?.reloadDownloads(profileId, publicationGroupId)
    }

    /**
     * While loading it calls showDeleteMenu. After loading it calls hideDeleteMenu only outside
     * edit mode, so the menu state that edit mode set is left alone.
     */
    override fun setLoadingVisible(show: Boolean) {
        if (show) {
            showDeleteMenu()
        } else if (!downloadsAdapter.isEditing()) {
            hideDeleteMenu()
        }

        // itemLayout is nullable in the binding, so when the current layout has no such row this
        // update is skipped.
        binding.itemLayout?.rootView?.visibility = show.toGoneVisibility()
        binding.titleText.visibility = show.booleanToVisibility()
    }

    /**
     * Stores the flag and swaps the delete and select icons between their active and inactive
     * drawables.
     */
    override fun setSelectionEnabled(enable: Boolean) {
        selectionEnabled = enable
        appBar.setMenuItemIcon(
            R.id.action_delete,
            if (enable) R.drawable.vector_delete_active else R.drawable.vector_delete
        )
        appBar.setMenuItemIcon(
            R.id.action_select,
            if (enable) R.drawable.vector_select_active else R.drawable.vector_select
        )
    }

    /**
     * Each call dismisses any open expired-download dialog and shows a new one with the given
     * title. The actions read the adapter's selectedDocument at click time and do nothing to the
     * presenter when none is set. The positive action calls retryDownloadPress, the negative calls
     * prepareDownload, and the neutral calls onDocumentClicked. The last two also dismiss the
     * dialog.
     */
    override fun setTitle(title: String) {
        expiredDialog?.dismiss()
        expiredDialog = AlertDialogFragment.newInstance(
            messageResId = appNavigator.getString(StringKey.downloads_expired_alert_message.getTranslationName()),
            positiveResId = appNavigator.getString(StringKey.downloads_expired_alert_redownload.getTranslationName()),
            negativeResId = appNavigator.getString(StringKey.downloads_expired_alert_delete.getTranslationName()),
            neutralResId = appNavigator.getString(StringKey.downloads_expired_alert_cancel.getTranslationName()),
            positiveAction = {
                downloadsAdapter.selectedDocument?.let { presenter.retryDownloadPress(it) }
            },
            negativeAction = {
                downloadsAdapter.selectedDocument?.let { presenter.prepareDownload(it) }
                expiredDialog?.dismiss()
            },
            neutralAction =  {
                downloadsAdapter.selectedDocument?.let { presenter.onDocumentClicked(it) }
                expiredDialog?.dismiss()
            },
            title = title
        )
        expiredDialog?.show(requireActivity().supportFragmentManager, "expiredDownloadConfirmationTag")
    }

    override fun setFollowVisible(show: Boolean) {
        if (show) {
            appBar.showProgress()
        } else {
            appBar.hideProgress()
        }
    }

    override fun onBackPressed(): Boolean {
        // Back while editing leaves edit mode and counts as handled.
        return if (downloadsAdapter.isEditing()) {
            exitEditMode()

            true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Navigation from this fragment is allowed only while it is the current destination, so a call
     * arriving after the back stack has moved on does not navigate from the wrong place.
     */
    override fun isNavigationEnabled(): Boolean = findNavController().currentDestination?.id == R.id.downloadsFragment

    fun navigateBack() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.downloadsToList)
        }
    }

    override fun showTrialExpiredScreen(mode: AppMode) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.trialExpiredModal,
                TrialExpiredFragment.newArgs(mode)
            )
        }
    }

    /**
     * Puts the app bar into the delete-title state with the shared navigation listener, then
     * switches the adapter into editing.
     */
    override fun showDownloads() {
        appBar.configureCollapsing(requireView(), ScrollMode.FIXED) {
            setTitle(appNavigator.getString(StringKey.downloads_delete_title.getTranslationName()))
            setNavigationIcon2(onClick = actionClickListener)

            showDeleteMenu()
        }
        downloadsAdapter.setEditing(true)
    }

    /**
     * Restores the group title and menus, clears the presenter's selection, and only then takes
     * the adapter out of editing.
     */
    override fun exitEditMode() {
        appBar.configureCollapsing(requireView(), ScrollMode.FIXED) {
            setTitle(publicationGroupName)
            showSelectMenu()
            hideDeleteMenu()
        }

        presenter?.clearSelected()
        downloadsAdapter.setEditing(false)
    }

    override fun showStorageFullError() {
         Snackbar
            .make(
                binding.container,
                appNavigator.getString(StringKey.error_storage_full_message.getTranslationName()),
                Snackbar.LENGTH_LONG
            )
            .showSnackbar(true)
    }

    /**
     * Opens the document through appServices with parameters copied from the view data, and only
     * while this fragment is the current destination.
     */
    override fun showDownloadDetails(downloadedDocumentViewData: DownloadedDocumentViewData) {
        if (isNavigationEnabled()) {
            appServices.open(
                this,
                DocumentNavigator.Params(
                    downloadedDocumentViewData.id,
                    downloadedDocumentViewData.groupName,
                    downloadedDocumentViewData.getDisplayTitle(),
                    downloadedDocumentViewData.cover,
                    downloadedDocumentViewData.fileSize,
                    documentUrl = downloadedDocumentViewData.documentUrl,
                    coverWidth = downloadedDocumentViewData.coverWidth,
                    coverHeight = downloadedDocumentViewData.coverHeight
                )
            )
        }
    }

    /**
     * Dismisses any previous mobile-network dialog first. The positive button runs continueAction,
     * which the presenter supplies, and the negative button only closes the dialog.
     */
    override fun confirmContinue(continueAction: () -> Unit) {
        mobileNetworkDialog?.dismiss()
        mobileNetworkDialog = AlertDialogFragment.newInstance(
            messageResId = appNavigator.getString(StringKey.settings_mobile_network_alert_message.getTranslationName()),
            positiveResId = appNavigator.getString(StringKey.settings_no_wi_fi_alert_continue.getTranslationName()),
            negativeResId = appNavigator.getString(StringKey.settings_no_wi_fi_alert_cancel.getTranslationName()),
            positiveAction = continueAction,
            negativeAction = { mobileNetworkDialog?.dismiss() }
        )
        mobileNetworkDialog?.show(requireActivity().supportFragmentManager, "mobileNetworkDialogTag")
    }

    /**
     * Works like confirmContinue, but with a title and metered Wi-Fi texts, and it keeps its own
     * dialog field.
     */
    override fun showContinueDialog(continueAction: () -> Unit) {
        meteredWiFiDialog?.dismiss()
        meteredWiFiDialog = AlertDialogFragment.newInstance(
            titleResId = appNavigator.getString(StringKey.settings_limited_wi_fi_alert_title.getTranslationName()),
            messageResId = appNavigator.getString(StringKey.settings_limited_wi_fi_alert_message.getTranslationName()),
            positiveResId = appNavigator.getString(StringKey.settings_no_wi_fi_alert_continue.getTranslationName()),
            negativeResId = appNavigator.getString(StringKey.settings_no_wi_fi_alert_cancel.getTranslationName()),
            positiveAction = continueAction,
            negativeAction = { meteredWiFiDialog?.dismiss() }
        )
        meteredWiFiDialog?.show(requireActivity().supportFragmentManager, "meteredWiFiDialogTag")
    }

    /**
     * Reports missing connectivity as a short snackbar on the container.
     */
    override fun showEmptyState() {
        Snackbar
            .make(
                binding.container,
                appNavigator.getString(StringKey.error_no_connectivity_toast_title.getTranslationName()),
                Snackbar.LENGTH_SHORT
            )
            .showSnackbar(true)
    }

    /**
     * Shows the delete confirmation built in initDeleteDialog. If that dialog is null, the elvis
     * operator yields Unit so the expression still matches the return type.
     */
    override fun clearSelection() =
        deleteDialog?.show(requireActivity().supportFragmentManager, "deleteConfirmationDialog")
            ?: Unit

    /**
     * Returns true to consume the select and delete items. Any other id, including a null item,
     * returns false.
     */
    private fun onMenuItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_select -> {
                presenter?.checkNetworkForDownloads()
                true
            }
            R.id.action_delete -> {
                presenter?.checkNetworkForRetry()
                true
            }
            else -> false
        }
    }

    /**
     * Sets up the app bar without scrolling, inflates the download menu and routes its clicks. The
     * title depends on the isEditing value restored in onCreate. Reselecting the downloads tab in
     * the bottom bar expands the app bar.
     */
    private fun initToolbar() {
        appBar.configureCollapsing(requireView(), ScrollMode.NONE) {
            initialize()
            setScrollFlags(false)
            setNavigationIcon2(onClick = actionClickListener)

            inflateMenu(R.menu.menu_download)
            setMenuItemClickListener { menuItem ->
                onMenuItemSelected(menuItem)
            }

            setSelectionEnabled(selectionEnabled)

            if (isEditing) {
                setTitle(appNavigator.getString(StringKey.downloads_delete_title.getTranslationName()))

                showDeleteMenu()
            } else {
                setTitle(publicationGroupName)
            }
        }
        bottomBar.selectDownloads()
        bottomBar.setOnSelectListener {
            appBar.setExpanded(true)
        }
    }

    /**
     * The header labels are filled only on tablets, and each assignment is skipped when itemLayout
     * is absent.
     */
    private fun initEmptyView() {
        binding.titleText.text = appNavigator.getString(StringKey.downloads_no_downloads_view_message.getTranslationName())
        if (requireContext().isTablet()) {
            binding.itemLayout?.labelOne?.text = appNavigator.getString(StringKey.downloads_cover_title.getTranslationName())
            binding.itemLayout?.valueOne?.text = appNavigator.getString(StringKey.downloads_document_title.getTranslationName())
            binding.itemLayout?.labelTwo?.text = appNavigator.getString(StringKey.downloads_filesize_title.getTranslationName())
            binding.itemLayout?.labelThree?.text = appNavigator.getString(StringKey.downloads_pages_title.getTranslationName())
            binding.itemLayout?.labelFour?.text = appNavigator.getString(StringKey.downloads_status_title.getTranslationName())
        }
    }

    private fun initRecyclerView() {
        downloadsLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        downloadsAdapter = DownloadedDocumentsAdapter()

        // Adapter events go straight to the presenter. A tap on an item that is still downloading
        // also opens the cancel confirmation, whose buttons act on the adapter's selectedDocument.
        downloadsAdapter.setCallbacks(
            onDownloading = {
                presenter.pressCancelDownload(it)

                cancelDialog?.show(requireActivity().supportFragmentManager, "cancelDownloadConfirmationTag")
            },
            onError = { presenter.onDownloadPressed(it) },
            onExpired = { presenter.openDocument(it) },
            onItemClick = { presenter.openDownload(it) },
            onSelectorClick = { selected, document, selectedItems ->
                onDocumentSelected(selected, document, selectedItems)
            }
        )

        binding.recyclerView.apply {
            layoutManager = downloadsLayoutManager
            adapter = downloadsAdapter
            val decorator = DividerItemDecoration(this@DownloadsFragment.context, RecyclerView.VERTICAL)
            with(decorator) {
                // The !! throws if the divider drawable cannot be loaded.
                setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.shape_divider)!!)
            }
            addItemDecoration(decorator)
        }

    }

    override fun showDownloadList(downloads: List<DownloadedDocumentViewData>) {
        // The adapter receives a mutable copy, so the presenter's list is not handed over.
        downloadsAdapter.submitItems(downloads.toMutableList())

        // Restore the scroll position saved before the view was recreated
        if (lastVisiblePosition > 0) {
            downloadsLayoutManager.scrollToPosition(lastVisiblePosition)
            // The reset stops later list updates from jumping back to the saved row.
            lastVisiblePosition = 0
        }
    }

    /**
     * selectedItems is the adapter's count after this change. For example, unchecking the only
     * checked item gives 0 and calls showSelectMenu, while checking a first item gives 1 and calls
     * hideSelectMenu.
     */
    private fun onDocumentSelected(
        selected: Boolean,
        document: DownloadedDocumentViewData,
        selectedItems: Int
    ) {
        if (selected) {
            presenter.addSelected(document)
        } else {
            presenter.removeSelected(document)
        }

        if (selectedItems > 0) {
            hideSelectMenu()
        } else {
            showSelectMenu()
        }
    }

    /**
     * Built once per view. Confirming cancels the adapter's selectedDocument, and declining calls
     * rejectCancelDownload for it and closes the dialog.
     */
    private fun initCancelDialog() {
        cancelDialog = AlertDialogFragment.newInstance(
            messageResId = appNavigator.getString(StringKey.downloads_cancel_alert_message.getTranslationName()),
            positiveResId = appNavigator.getString(StringKey.downloads_cancel_alert_confirm.getTranslationName()),
            negativeResId = appNavigator.getString(StringKey.downloads_cancel_alert_cancel.getTranslationName()),
            positiveAction = { downloadsAdapter.selectedDocument?.let { presenter.cancelDownload(it) } },
            negativeAction = {
                downloadsAdapter.selectedDocument?.let { presenter.rejectCancelDownload(it) }
                cancelDialog?.dismiss()
            },
        )
    }

    /**
     * Confirming deletes the presenter's selected items for this profile and group. Declining
     * calls rejectDeleteSelected and closes the dialog.
     */
    private fun initDeleteDialog() {
        deleteDialog = AlertDialogFragment.newInstance(
            messageResId = appNavigator.getString(StringKey.downloads_delete_alert_message.getTranslationName()),
            positiveResId = appNavigator.getString(StringKey.download_delete_alert_confirm.getTranslationName()),
            negativeResId = appNavigator.getString(StringKey.download_delete_alert_cancel.getTranslationName()),
            positiveAction = { presenter?.deleteSelected(profileId, publicationGroupId) },
            negativeAction = {
                presenter?.rejectDeleteSelected()
                deleteDialog?.dismiss()
            }
        )
    }

    /**
     * Applies the restored flag to the adapter, so it must run after initRecyclerView has created
     * the adapter.
     */
    private fun updateEditMode() {
        downloadsAdapter.setEditing(isEditing)
    }

}
