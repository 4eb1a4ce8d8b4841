/*
 * Shows a grid of avatars to pick from and renders whatever state an AvatarsPresenter reports
 * through the AvatarsView callbacks. onCreateView inflates the binding, and onViewBound then sets
 * up the app bar, pull-to-refresh and the grid adapter. After that the presenter pushes results
 * back through showLoading, showAvatars and the error and state methods. The swipe gesture and the
 * retry actions on the error view all call presenter.loadAvatars(). Most state methods hide one of
 * errorView or subscriptionView and configure the other.
 */
package com.fenrivex.presentation.profileAvatar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import app.avatars.AvatarAdapter
import app.avatars.AvatarsPresenter
import app.avatars.AvatarsView
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.base.createClickListener
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.R
import com.fenrivex.model.common.data.Avatar
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import app.databinding.SearchPageResult
import app.strings.StringKey
import app.strings.getTranslationName
import app.util.AppMode
import app.util.isLandscapeTablet
import app.util.openInBrowser
import app.util.showSnackbar

class ProfileAvatarFragment : BaseAppBarFragment<AvatarsView, AvatarsPresenter>(), AvatarsView {

    companion object

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that span
     * throws a NullPointerException.
     */
    private var _binding: SearchPageResult? = null
    private val binding get() = _binding!!

    /**
     * Set only in setupAvatarList, so a showAvatars call before onViewBound would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var avatarAdapter: AvatarAdapter
    override fun createPresenter(): AvatarsPresenter {
        return AvatarsPresenter()
    }

    /**
     * A landscape tablet gets 4 columns and anything else gets 2, so 10 avatars fill 3 rows on
     * such a tablet and 5 rows on a phone.
     */
    private fun getGridSpanCount(): Int {
        // Return different span count based on device type
        return if (requireContext().isLandscapeTablet()) {
            4  // Wide tablet layout
        } else {
            2  // Phone layout
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        _binding = SearchPageResult.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the destroyed view hierarchy from being held while the
        // fragment instance itself lives on.
        _binding = null
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupAppBar()
        setupRefreshListener()
        setupAvatarList()
    }

    private fun setupAvatarList() {
        // The adapter starts empty, and avatars arrive later through setAvatars in showAvatars.
        avatarAdapter = AvatarAdapter(emptyList())

        avatarAdapter.setOnAvatarSelectedListener { avatar ->
            presenter.selectAvatar(avatar)
            createClickListener()
        }

        // The span count is read once here, so a different device layout takes effect only when
        // the view is created again.
        binding.recyclerView.layoutManager = GridLayoutManager(context, getGridSpanCount())
        binding.recyclerView.adapter = avatarAdapter
    }

    private fun setupRefreshListener() {
        binding.swipeRefresh.setOnRefreshListener { presenter?.loadAvatars() }
    }



    override fun showLoading(show: Boolean) {
        // The same spinner covers both a user pull and any load the presenter starts.
        binding.swipeRefresh.isRefreshing = show
    }

    override fun showAvatars(avatars: List<Avatar>) {
        // Any earlier error view is hidden before the grid is filled, so it does not stay on
        // screen over fresh data.
        binding.errorView.hide()
        avatarAdapter.setAvatars(avatars)
    }

    override fun showNoDataError() {
        // The three error snackbars differ only in their string key: each one translates the key
        // through appNavigator and shows a short Snackbar on container.
        val message = appNavigator.getString(getTranslationName(StringKey.error_no_data_toast_title))
        Snackbar.make(binding.container, message, Snackbar.LENGTH_SHORT).showSnackbar(true)
    }

    override fun showNoConnectivityError() {
        val message = appNavigator.getString(getTranslationName(StringKey.error_no_connectivity_toast_title))
        Snackbar.make(binding.container, message, Snackbar.LENGTH_SHORT).showSnackbar(true)
    }

    override fun showMaintenanceError() {
        val message = appNavigator.getString(getTranslationName(StringKey.error_maintenance_view_message))
        Snackbar.make(binding.container, message, Snackbar.LENGTH_SHORT).showSnackbar(true)
    }

    override fun openGooglePlay() {
        requireContext().openInBrowser("https://play.google.com/store/account/subscriptions")
    }

    override fun navigateBack() {
        findNavController().navigateUp()
    }

    override fun navigateToSubscription() {
        // Does nothing when isNavigationEnabled() returns false.
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_profile_avatar_to_subscription)
        }
    }

    override fun showTrialExpired(mode: AppMode) {
        if (isNavigationEnabled()) {
            // The AppMode is handed to the destination as arguments built by
            // TrialExpiredFragment.newArgs.
            findNavController().navigate(
                R.id.action_profile_avatar_to_trialExpired,
                TrialExpiredFragment.newArgs(mode)
            )
        }
    }

    private fun setupAppBar() {
        appBar.configureCollapsing(view, ScrollMode.NONE) {
            initialize()
            setTitle(appNavigator.getString(getTranslationName(StringKey.profile_select_avatar_title)))
            showFooter()
            setNavigationIcon2(onClick = createClickListener())
            hideFooter()
        }
        // The bottom bar is shown after the app bar has been configured.
        bottomBar.show()
    }

    /**
     * Looks the same as showErrorState: the no-data view, with a retry that reloads avatars.
     */
    override fun showEmptyState() {
        binding.subscriptionView.hide()
        binding.errorView.showNoData { presenter?.loadAvatars() }
    }

    override fun showErrorState() {
        binding.subscriptionView.hide()
        binding.errorView.showNoData { presenter?.loadAvatars() }
    }

    override fun showError(errorMessage: String) {
        Snackbar.make(binding.container, errorMessage, Snackbar.LENGTH_SHORT).showSnackbar(true)
    }

    override fun showTimeoutState() {
        binding.subscriptionView.hide()
        // A timeout is shown with the maintenance view, and its retry also reloads avatars.
        binding.errorView.showMaintenance { presenter?.loadAvatars() }
    }

    override fun showRetryState() {
        binding.errorView.hide()
        // Unlike the other retries, this one calls presenter.checkPlatform() and not
        // loadAvatars().
        binding.subscriptionView.showCanceledWebSubscription { presenter.checkPlatform() }
    }

    override fun showContentState() {
        binding.errorView.hide()
        // The view is made visible directly and is not configured by any show method.
        binding.subscriptionView.visibility = View.VISIBLE
    }

    /**
     * The offline state, like the error states, offers a retry that reloads avatars.
     */
    override fun showOfflineState() {
        binding.subscriptionView.hide()
        binding.errorView.showNoConnectivity { presenter.loadAvatars() }
    }
}
