/*
 * Shows a profile's downloaded groups in a vertical list and lets the user switch into an edit
 * mode where groups are checked for deletion. The presenter drives the screen through the
 * ProfileDownloadsView callbacks: it pushes list data and the empty, loading, connectivity and
 * subscription states, and it asks for edit mode, the delete dialog or navigation. The fragment
 * sends adapter clicks, menu taps and dialog answers back to the presenter. Edit mode and scroll
 * position are kept in the saved-state bundle across recreation and applied again when the view is
 * bound. The adapter, app bar menu and delete dialog are built again each time the view is bound.
 */
package com.fenrivex.presentation.downloads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.databinding.ErrorListBinding
import app.documents.GroupDownloadsViewData
import app.documents.ProfileDownloadsAdapter
import app.documents.ProfileDownloadsPresenter
import app.documents.ProfileDownloadsView
import app.documents.ProfileDownloadsViewData
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppMode
import app.util.booleanToVisibility
import app.util.openInBrowser
import app.util.showSnackbar
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.R
import com.fenrivex.presentation.common.views.AlertDialogFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment

class ProfileDownloadsFragment : BaseAppBarFragment<ProfileDownloadsView, ProfileDownloadsPresenter>(), ProfileDownloadsView {

    /**
     * Set in setupRecyclerView. Methods such as onBackPressed and setEmptyState read it
     * directly and throw if they run before the view is bound.
     */
    private lateinit var profileDownloadsAdapter: ProfileDownloadsAdapter
    /**
     * Kept as a field so the first visible row can be read when state is saved and restored once
     * data arrives.
     */
    private lateinit var profileDownloadsLayoutManager: LinearLayoutManager
    /**
     * Non-null only from onCreateView until onDestroyView; it is cleared there so the fragment
     * does not hold a destroyed view hierarchy.
     */
    private var binding: ErrorListBinding? = null
    /**
     * Edit-mode flag restored from the bundle. Once the view exists the adapter holds the live
     * value, and this field only carries it across recreation.
     */
    private var isEditing: Boolean = false
    private var deleteConfirmationDialog: AlertDialogFragment? = null
    /**
     * Last value from showConnectivity. setupAppBar applies it again so a rebuilt menu gets
     * matching icons; it is not written to the bundle.
     */
    private var actionsEnabled: Boolean = true
    /**
     * Row index to scroll to once, after the next list delivery; 0 means no scroll is pending.
     */
    private var lastVisiblePosition: Int = 0

    /**
     * Used as the app bar navigation icon while editing, so tapping it leaves edit mode.
     */
    private val navigationClickListener = View.OnClickListener {
        showDownloadsScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key gives false, so a fresh fragment starts outside edit mode.
        isEditing = savedInstanceState?.getBoolean(KEY_EDITING) == true
        lastVisiblePosition = savedInstanceState?.getInt(KEY_LAST_VISIBLE) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ErrorListBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Order matters: the adapter must exist before updateAdapterEditing touches it. The app bar is
     * configured first so its menu is inflated before later state calls change menu items.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupAppBar()
        setupRecyclerView()
        setupDeleteDialog()
        updateAdapterEditing()
    }

    override fun createPresenter(): ProfileDownloadsPresenter {
        return ProfileDownloadsPresenter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These guards cover state being saved before the view was ever bound; the earlier field
        // values are then written unchanged.
        if (::profileDownloadsAdapter.isInitialized) {
            isEditing = profileDownloadsAdapter.isEditing()
        }
        if (::profileDownloadsLayoutManager.isInitialized) {
            // Captures the current top row, e.g. 12 if row 12 is the first visible one, so
            // showProfileDownloads can scroll back to it.
            lastVisiblePosition = profileDownloadsLayoutManager.findFirstVisibleItemPosition()
        }
        outState.putBoolean(KEY_EDITING, isEditing)
        outState.putInt(KEY_LAST_VISIBLE, lastVisiblePosition)
    }

    // Navigation is only allowed while this fragment is the current destination
    override fun isNavigationEnabled(): Boolean {
        // A null current destination also counts as disabled.
        return findNavController().currentDestination?.id == R.id.profileDownloadsFragment
    }

    /**
     * While editing, back leaves edit mode and consumes the event instead of leaving the screen.
     */
    override fun onBackPressed(): Boolean {
        if (profileDownloadsAdapter.isEditing()) {
            showDownloadsScreen()
            return true
        }
        return super.onBackPressed()
    }

    fun navigateBack() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_global_library)
        }
    }

    fun showTrialExpired(mode: AppMode) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_profileDownloadsFragment_to_trialExpiredFragment,
                TrialExpiredFragment.newArgs(mode)
            )
        }
    }

    override fun setLoading(loading: Boolean) {
        if (loading) {
            appBar.showProgress()
        } else {
            appBar.hideProgress()
        }
    }

    override fun showNoConnection() {
        Snackbar.make(
                requireView(),
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_connectivity_toast_title)),
                Snackbar.LENGTH_SHORT
            ).showSnackbar(true)
    }

    override fun showErrorMessage(errorMessage: String) {
        Snackbar.make(requireView(), errorMessage, Snackbar.LENGTH_SHORT).showSnackbar(true)
    }

    override fun showProfileDownloads(profileDownloads: List<ProfileDownloadsViewData>) {
        requireBinding().errorView.hide()
        requireBinding().subscriptionView.hide()
        profileDownloadsAdapter.setItems(profileDownloads)
        // The pending position is used once and then reset, so later refreshes keep the user's own
        // scroll. With a saved value of 12, the first delivery scrolls to row 12 and later
        // deliveries do not.
        if (lastVisiblePosition > 0) {
            profileDownloadsLayoutManager.scrollToPosition(lastVisiblePosition)
            lastVisiblePosition = 0
        }
    }

    /**
     * For an empty list this hides the trash item. When items exist and the adapter is not
     * editing, it shows the trash item again. The empty-message view is visible only for an empty
     * list.
     */
    override fun setEmptyState(isEmpty: Boolean) {
        requireBinding().errorView.hide()
        requireBinding().subscriptionView.hide()

        if (isEmpty) {
            showDeleteMenu()
        } else if (profileDownloadsAdapter.isEditing() == false) {
            hideDeleteMenu()
        }

        requireBinding().errorView.visibility = isEmpty.booleanToVisibility()
    }

    override fun showSubscriptionInactive() {
        requireBinding().errorView.hide()
        requireBinding().subscriptionView.showNoActiveSubscription()
    }

    override fun showSubscriptionRenewal() {
        requireBinding().errorView.hide()
        requireBinding().subscriptionView.showCanceledWebSubscription {
            presenter.showPlatformMessage()
        }
    }

    override fun showExternalUserError() {
        requireBinding().errorView.hide()
        requireBinding().subscriptionView.showUserBlocked {
            // Retry from the blocked-user view reloads the downloads.
            presenter?.loadProfileDownloads()
        }
    }

    override fun showAndroidWarning() {
        requireContext().openInBrowser("https://play.google.com/store/account/subscriptions")
    }

    override fun showGenericError() {
        Snackbar.make(
                requireView(),
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_unable_to_process)),
                Snackbar.LENGTH_SHORT
            ).showSnackbar(true)
    }

    /**
     * Finishing a delete returns to the normal, non-editing list.
     */
    override fun onDownloadDeleted() = showDownloadsScreen()

    /**
     * Leaves edit mode: it sets the normal title without a navigation icon, shows the trash item,
     * hides the check item, clears the presenter's selected groups and turns adapter editing off.
     */
    fun showDownloadsScreen() {
        appBar.configureCollapsing(requireView(), ScrollMode.FIXED) {
            setTitle(appNavigator.getString(TranslationNames.getTranslationName(StringKey.downloads_title)))
            hideNavigationIcon()

            hideDeleteMenu()
            showSelectMenu()
        }

        presenter?.clearGroupDownloads()

        profileDownloadsAdapter.setEditing(false)
    }

    /**
     * Enters edit mode: it sets the delete title and a navigation icon that leads back through
     * showDownloadsScreen, hides the trash item and turns the adapter's editing on.
     */
    override fun showDownloadScreen() {
        appBar.configureCollapsing(requireView(), ScrollMode.FIXED) {
            setTitle(appNavigator.getString(TranslationNames.getTranslationName(StringKey.downloads_delete_title)))

            setNavigationIcon2(onClick = navigationClickListener)
            showDeleteMenu()
        }

        profileDownloadsAdapter.setEditing(true)
    }

    override fun showDeleting() {
        // The dialog exists only after onViewBound has run setupDeleteDialog; before that this
        // call does nothing.
        deleteConfirmationDialog?.show(requireActivity().supportFragmentManager, "deleteConfirmationDialog")
    }

    override fun showGroupDownloads(profileId: Long, groupDownloads: GroupDownloadsViewData) {
        // Skips navigation when another destination is already current, e.g. after a quick second
        // tap.
        if (isNavigationEnabled().not()) {
            return
        }
        findNavController().navigate(
            R.id.action_profileDownloadsFragment_to_downloadsFragment,
            DownloadsFragment.newArguments(groupDownloads.name, profileId, groupDownloads.id)
        )
    }

    override fun showConnectivity(enabled: Boolean) {
        actionsEnabled = enabled
        // Only the icons change here; the stored flag lets setupAppBar restore them after the menu
        // is rebuilt.
        appBar.setMenuItemIcon(
            R.id.menu_download_trash,
            if (enabled) R.drawable.ic_trash_white else R.drawable.ic_trash_white_disabled
        )
        appBar.setMenuItemIcon(
            R.id.menu_download_check,
            if (enabled) R.drawable.ic_checkbox_white else R.drawable.ic_checkbox_outlined_white
        )
    }

    private fun setupDeleteDialog() {
        // Confirm only notifies the presenter; cancel notifies it and also dismisses the dialog.
        deleteConfirmationDialog = AlertDialogFragment.Builder.newInstance(
            null,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.publication_group_downloads_delete_alert_message)),
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.publication_group_downloads_delete_alert_confirm)),
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.publication_group_downloads_delete_alert_cancel)),
            positiveAction = {
                presenter?.confirmDownloadDelete()
            },
            negativeAction = {
                presenter?.rejectDownloadDelete()
                deleteConfirmationDialog?.dismiss()
            }
        )
    }

    private fun setupAppBar() {
        // Runs on every view binding, so the title and navigation icon come from the restored
        // isEditing value, not from the adapter, which does not exist yet.
        appBar.configureCollapsing(requireView(), ScrollMode.NONE) {
            initialize()
            setScrollFlags(false)
            inflateMenu(R.menu.menu_downloads)
            setMenuItemClickListener { onMenuItemSelected(it) }

            // Called after inflateMenu because it sets icons on the menu items just inflated.
            showConnectivity(actionsEnabled)

            if (isEditing) {
                setTitle(appNavigator.getString(TranslationNames.getTranslationName(StringKey.downloads_delete_title)))
                setNavigationIcon2(onClick = navigationClickListener)
                showDeleteMenu()
            } else {
                setTitle(appNavigator.getString(TranslationNames.getTranslationName(StringKey.downloads_title)))
            }
        }
        bottomBar.selectDownloads()
        bottomBar.setOnSelectListener(
            onAny = { appBar.setExpanded(true) }
        )
        // Reselecting the tab expands the app bar and jumps the list back to the top.
        bottomBar.setOnReselectListener(
            onAny = {
                appBar.setExpanded(true)
                requireBinding().recyclerView.scrollToPosition(0)
            }
        )
    }

    private fun setupRecyclerView() {
        requireBinding().errorView.setMessage(
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.downloads_no_downloads_view_message)))
        profileDownloadsLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter starts empty, and rows arrive through showProfileDownloads. The first
        // listener opens a group and the second reports a checkbox change.
        profileDownloadsAdapter = ProfileDownloadsAdapter(emptyList()).apply {
            setClickListeners(
                { profileId, profileDownload ->
                    presenter?.onGroupDownloadsChanged(
                        profileId,
                        profileDownload
                    )
                },
                { profileDownloads, groupDownloads, isChecked, groupDownloadsCount ->
                    onGroupSelectionChanged(profileDownloads, groupDownloads, isChecked, groupDownloadsCount)
                }
            )
        }
        requireBinding().recyclerView.layoutManager = profileDownloadsLayoutManager
        requireBinding().recyclerView.adapter = profileDownloadsAdapter
    }

    /**
     * Pushes the restored edit mode into the new adapter, so a recreated screen reopens with its
     * checkboxes in the same state.
     */
    private fun updateAdapterEditing() {
        profileDownloadsAdapter.setEditing(isEditing)
    }

    /**
     * Hides the trash item; hideDeleteMenu below shows it.
     */
    private fun showDeleteMenu() {
        appBar.hideMenuItem(R.id.menu_download_trash)
    }

    private fun hideDeleteMenu() {
        appBar.showMenuItem(R.id.menu_download_trash)
    }

    /**
     * Hides the check item; hideSelectMenu below shows it.
     */
    private fun showSelectMenu() {
        appBar.hideMenuItem(R.id.menu_download_check)
    }

    private fun hideSelectMenu() {
        appBar.showMenuItem(R.id.menu_download_check)
    }

    private fun onGroupSelectionChanged(
        profileDownloads: ProfileDownloadsViewData,
        groupDownloads: GroupDownloadsViewData,
        isChecked: Boolean,
        groupDownloadsCount: Int
    ) {
        // The presenter keeps the selection; the fragment only forwards each toggle together with
        // the owning profile id.
        if (isChecked) {
            presenter.addGroupDownload(profileDownloads.id, groupDownloads)
        } else {
            presenter.removeGroupDownload(profileDownloads.id, groupDownloads)
        }

        // The check item is shown only while groupDownloadsCount is above 0. For example, a count
        // of 1 shows it and a count of 0 hides it again.
        if (groupDownloadsCount > 0) {
            hideSelectMenu()
        } else {
            showSelectMenu()
        }
    }

    private fun onMenuItemSelected(item: MenuItem?): Boolean {
        // A null item or any other id returns false, which leaves the click unhandled; the two
        // known ids return true.
        when (item?.itemId) {
            R.id.menu_download_trash -> presenter?.showDownloadsScreen()
            R.id.menu_download_check -> presenter?.removeDownloadedDocuments()
            else -> return false
        }
        return true
    }

    private fun requireBinding(): ErrorListBinding {
        // Throws if called before onCreateView or after onDestroyView.
        return binding!!
    }

    private companion object {
        /**
         * Bundle keys shared by onCreate and onSaveInstanceState; both must use the same strings.
         */
        const val KEY_EDITING = "isEditing"
        const val KEY_LAST_VISIBLE = "lastVisiblePosition"
    }
}
