/*
 * Shows the account's profiles in a grid, switching between a select mode and a manage mode, and
 * acts as the view side of ProfileSelectionPresenter. Arguments built by newArgs are read lazily
 * to create the presenter and to decide whether the bottom bar shows. The presenter then drives
 * the screen through setupViews, onModeChanged, showProfiles, the state methods and the snackbar
 * methods. Navigation methods act only while the nav controller's current destination is this
 * screen, and they either start activities or move within the nav graph depending on
 * isHostedInActivity. The binding exists only between onCreateView and onDestroyView, and the
 * adapter is created in setupViews, so callbacks touching either must come after those points.
 */
package com.fenrivex.presentation.profiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.base.createClickListener
import app.core.restartAppActivity
import app.core.showDownloadsPage
import app.core.showHomeTab1Activity
import app.core.showHomeFeed
import app.core.showHomeTab2Activity
import app.core.showHomeExplore
import app.core.showHomeWithDownloads
import app.core.showMagazineActivity
import app.core.showMagazineBySlug
import app.core.showMagazineFragment
import app.core.showMagazineListActivity
import app.core.showMagazineListFragment
import app.core.showMagazineSlugFragment
import app.core.showProfile
import app.core.showSearchActivity
import app.core.showSearchFiltersHome
import app.core.showSearchResults
import app.core.showSearchWithFiltersActivity
import app.deeplink.DeepLinkParams
import app.databinding.RefreshListBinding
import app.dto.Section
import app.list.ListItem
import app.profile.UserProfile
import app.profile.toProfile
import app.profile.toUserProfile
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppMode
import app.util.booleanToVisibility
import app.util.consumeAction
import app.util.isLandscape
import app.util.openInBrowser
import app.util.showSnackbar
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.model.common.data.EmailVerificationInfo
import com.fenrivex.model.common.data.ReadMagazineInfo
import com.fenrivex.model.common.data.emptyProfile
import com.fenrivex.news.R
import com.fenrivex.presentation.common.views.AlertDialogFragment
import com.fenrivex.presentation.profile.ProfileFragment
import com.fenrivex.presentation.profiles.ProfileSelectionPresenter.ProfileModes.ProfileMode
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import settings.Language2

class ProfilesFragment : BaseAppBarFragment<ProfileSelectionView, ProfileSelectionPresenter>(),
    ProfileSelectionView {
    companion object {
        /**
         * The mode is stored as its ordinal and read back through ProfileMode.values(), so
         * reordering the enum constants changes what an existing bundle means. Deep-link params
         * are written only when non-null; when the key is absent, the lazy reader returns null.
         */
        fun newArgs(
            initMode: ProfileMode,
            deepLinkParams: DeepLinkParams? = null,
            showBottomBar: Boolean = false,
            showInactiveProfileError: Boolean = false
        ): Bundle {
            return Bundle().apply {
                putInt("initMode", initMode.ordinal)
                deepLinkParams?.let { putSerializable("deepLinkParams", it) }
                putBoolean("showBottomBar", showBottomBar)
                putBoolean("showInactiveProfileError", showInactiveProfileError)
            }
        }
    }

    /**
     * Copied from the arguments in onCreateView. After the snackbar is shown it is cleared and
     * written back into the arguments, so a recreated view does not show the snackbar again.
     */
    private var showInactiveProfileError = false
    private var changeContentLanguageDialog: AlertDialogFragment? = null
    private lateinit var profilesManageAdapter: ProfilesAdapter
    private var _binding: RefreshListBinding? = null
    /**
     * Starts false and is set true only by onAccountLanguageUpdated; nothing here resets it. While
     * true, most navigation starts activities and navigateBack restarts the app activity instead
     * of using the nav graph.
     */
    private var isHostedInActivity: Boolean = false
    /**
     * Evaluated once, on first access. With no arguments the mode is SELECT. With arguments but no
     * "initMode" key, getInt returns 0, giving the first constant. An ordinal outside the enum's
     * range throws when indexed.
     */
    private val initModeLazy: ProfileMode by lazy {
        val args = arguments
        if (args != null) ProfileMode.values()[args.getInt("initMode")] else ProfileMode.SELECT
    }
    /**
     * The safe cast yields null both when the key is missing and when it holds another type.
     */
    private val deepLinkParamsLazy: DeepLinkParams? by lazy {
        val args = arguments
        if (args != null) args.getSerializable("deepLinkParams") as? DeepLinkParams else null
    }
    private val showBottomBarLazy: Boolean by lazy {
        val args = arguments
        args?.getBoolean("showBottomBar") ?: false
    }
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null then.
     */
    private val binding: RefreshListBinding get() = _binding!!
    private val deepLinkParams: DeepLinkParams? get() = deepLinkParamsLazy
    private val initMode: ProfileMode get() = initModeLazy
    /**
     * Recomputed on every read, but only setupManageAdapter reads it. The grid therefore keeps the
     * column count from the moment it was built: 5 in landscape, 2 in portrait.
     */
    private val spanCount: Int
        get() = if (requireContext().isLandscape()) 5 else 2
    private val isShowBottomBar: Boolean get() = showBottomBarLazy

    /**
     * This is the first access of the initMode and deepLinkParams lazies, so the presenter sees
     * the arguments as they are at creation.
     */
    override fun createPresenter(): ProfileSelectionPresenter =
        ProfileSelectionPresenter(initMode, deepLinkParams)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val args = arguments
        // Read on every view creation. Because onViewBound writes false back after showing the
        // snackbar, a later recreation reads false here.
        showInactiveProfileError = args?.getBoolean("showInactiveProfileError") ?: false

        _binding = RefreshListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so that any later binding access fails fast instead of touching
        // views that are already destroyed.
        _binding = null
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        // Pull-to-refresh only asks the presenter to reload; the spinner is turned off when the
        // presenter calls setLoading(false).
        binding.swipeRefresh.setOnRefreshListener {
            presenter.loadProfiles()
        }
        if (isShowBottomBar)
            bottomBar.show()
        else
            bottomBar.hide()


        // A one-shot message: the local flag and the stored argument are both reset so the
        // snackbar appears once per fragment instance.
        if (showInactiveProfileError) {
            showInactiveProfileSnackbar()
            showInactiveProfileError = false
            arguments?.putBoolean("showInactiveProfileError", showInactiveProfileError)
        }
    }

    /**
     * The return value comes straight from presenter.returnToSelectMode, which decides whether the
     * back press is handled here.
     */
    override fun onBackPressed(): Boolean = presenter.returnToSelectMode()

    /**
     * Reconfigures the app bar for the new mode, then updates the existing adapter. This requires
     * setupViews to have run first, because profilesManageAdapter is lateinit.
     */
    override fun onModeChanged(targetMode: ProfileMode) {
        when (targetMode) {
            ProfileMode.SELECT -> showSelectMode()
            ProfileMode.MANAGE -> showManageMode()
        }
        profilesManageAdapter.setMode(targetMode)
    }

    /**
     * Each call builds a new adapter with an empty list, so any profiles shown earlier are dropped
     * until showProfiles runs again.
     */
    override fun setupViews(currentMode: ProfileMode) {
        when (currentMode) {
            ProfileMode.SELECT -> showSelectMode()
            ProfileMode.MANAGE -> showManageMode()
        }
        setupManageAdapter(currentMode)
    }

    /**
     * Hides the content and empties the adapter using an empty profile as the selection. The
     * subscription view's button is wired to presenter.routeByPlatform, and that view is not
     * hidden here, unlike in showEmptyState.
     */
    override fun showErrorState() {
        binding.constraintLayout.visibility = View.GONE
        profilesManageAdapter.updateProfiles(emptyList(), emptyProfile().toUserProfile())
        binding.subscriptionView.setOnButtonClickListener {
            presenter.routeByPlatform()
        }
    }

    /**
     * Same reset as the error state, but the subscription view is hidden and the error view offers
     * a retry that reloads the profiles.
     */
    override fun showEmptyState() {
        binding.constraintLayout.visibility = View.GONE
        profilesManageAdapter.updateProfiles(emptyList(), emptyProfile().toUserProfile())
        binding.subscriptionView.hide()
        binding.errorView.showNoData { presenter.loadProfiles() }
    }

    override fun showVerifyMailInfo() {
        Snackbar.make(
            binding.contentFrame,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.profile_verifyMailInfo)),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    /**
     * From now on, navigation goes through activities rather than the nav graph.
     */
    override fun onAccountLanguageUpdated() {
        isHostedInActivity = true
    }

    override fun setLoading(show: Boolean) {
        binding.swipeRefresh.isRefreshing = show
    }

    override fun showNoData() {
        Snackbar.make(
            binding.contentFrame,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_data_toast_title)),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun showNoConnectivity() {
        Snackbar.make(
            binding.contentFrame,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_connectivity_toast_title)),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun showApiError(errorMessage: String) {
        Snackbar.make(
            binding.contentFrame,
            errorMessage,
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    /**
     * Does nothing unless this screen is the current destination. If the host activity's intent
     * carries the search-shortcut action, as checked by consumeAction, it goes to search;
     * otherwise it falls back to navigateBack.
     */
    override fun navigateFromShortcut() {
        if (isNavigationEnabled()) {
            if (activity?.intent.consumeAction("com.fenrivex.news.NAVIGATE_TO_SEARCH_FROM_SHORTCUT_ACTION")) {
                navigateToSearch()
            } else {
                navigateBack()
            }
        }
    }

    /**
     * Search is not opened here; this screen only leaves through navigateBack.
     */
    override fun openSearch() {
        navigateBack()
    }

    /**
     * The token is not used; the call just leaves the screen.
     */
    override fun openResetPasswordWithToken(token: String?) {
        navigateBack()
    }

    override fun openLoginWithToken(token: String?) {
        navigateBack()
    }

    private fun navigateToSearch() {
        findNavController().navigate(R.id.action_global_search)
    }

    /**
     * Like the other open methods with two branches, it uses the activity helper when hosted in an
     * activity and the nav-graph helper otherwise, and only while this is the current destination.
     */
    override fun openHome() {
        if (isNavigationEnabled()) {
            if (isHostedInActivity) {
                requireActivity().showHomeWithDownloads()
            } else {
                findNavController().showDownloadsPage()
            }
        }
    }

    override fun openSearchFilters() {
        if (isNavigationEnabled()) {
            if (isHostedInActivity) {
                requireActivity().showSearchWithFiltersActivity()
            } else {
                findNavController().showSearchFiltersHome()
            }
        }
    }

    /**
     * Always uses the nav graph, even when isHostedInActivity is true; the bottom-bar choice is
     * passed on to the profile screen.
     */
    override fun openNewProfile() {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_global_profile,
                ProfileFragment.createBundle(isShowBottomBar)
            )
        }
    }

    override fun showEmailVerification(emailVerificationInfo: EmailVerificationInfo?) {
        navigateBack()
    }

    override fun openEdit() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_global_edit)
        }
    }

    /**
     * A magazine with a string parameter is shown as a PUBLICATION_GROUPS list.
     */
    override fun openMagazineWithParams(slug: String, externalParams: String?) {
        navigateToPublications(slug, Section.PUBLICATION_GROUPS, externalParams)
    }

    /**
     * The list form of external params goes to the slug-based magazine screen instead of a
     * publications list.
     */
    override fun openMagazineWithExternalParams(slug: String, externalParams: ArrayList<String>?) {
        if (isNavigationEnabled()) {
            if (isHostedInActivity) {
                requireActivity().showMagazineBySlug(slug, externalParams)
            } else {
                findNavController().showMagazineSlugFragment(slug, externalParams)
            }
        }
    }

    override fun openReadMagazine(
        readMagazineInfo: ReadMagazineInfo,
        externalParams: ArrayList<String>?
    ) {
        if (isNavigationEnabled()) {
            if (isHostedInActivity) {
                requireActivity().showMagazineActivity(readMagazineInfo, externalParams)
            } else {
                findNavController().showMagazineFragment(readMagazineInfo, externalParams)
            }
        }
    }


    override fun openPlans() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_global_plans)
        }
    }

    /**
     * The app mode is forwarded through TrialExpiredFragment.newArgs.
     */
    override fun openTrialExpired(mode: AppMode) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_global_trialExpired, TrialExpiredFragment.newArgs(mode)
            )
        }
    }

    /**
     * Not guarded by isNavigationEnabled; it opens the external subscriptions page whatever the
     * current destination is.
     */
    override fun openSubscriptions() {
        requireContext().openInBrowser("https://play.google.com/store/account/subscriptions")
    }

    override fun openLibrary() {
        if (isNavigationEnabled()) {
            if (isHostedInActivity) {
                requireActivity().showHomeTab2Activity()
            } else {
                findNavController().showHomeExplore()
            }
        }
    }

    override fun showMaintenance() {
        Snackbar.make(
            binding.contentFrame,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_maintenance_view_message)),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun showBlockedStatus() {
        Snackbar.make(
            binding.contentFrame,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_user_blocked_status_message)),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun openOnboarding() {
        if (isNavigationEnabled()) {
            if (isHostedInActivity) {
                requireActivity().showHomeTab1Activity()
            } else {
                findNavController().showHomeFeed()
            }
        }
    }

    override fun openSearchResults() {
        if (isNavigationEnabled()) {
            if (isHostedInActivity) {
                requireActivity().showSearchActivity()
            } else {
                findNavController().showSearchResults()
            }
        }
    }

    /**
     * Store, reader and details each map to a different Section of the same publications list:
     * RUBRICS, NEWSPAPERS and TOPICS.
     */
    override fun openMagazineStore(slug: String) {
        navigateToPublications(slug, Section.RUBRICS)
    }

    override fun openMagazineReader(slug: String) {
        navigateToPublications(slug, Section.NEWSPAPERS)
    }

    override fun openMagazineDetails(slug: String) {
        navigateToPublications(slug, Section.TOPICS)
    }

    /**
     * The activity branch runs before any destination check, so it opens even when this screen is
     * not the current destination. Only the nav-graph branch is guarded. Also called by the
     * adapter's third listener.
     */
    override fun openProfile(profile: UserProfile) {
        if (isHostedInActivity) {
            requireActivity().showProfile(profile, isShowBottomBar)
        } else {
            if (isNavigationEnabled()) {
                findNavController().navigate(
                    R.id.action_global_profile,
                    ProfileFragment.createEditBundle(profile, isShowBottomBar)
                )
            }
        }
    }

    /**
     * A null slug is passed on as an empty string.
     */
    private fun navigateToPublications(slug: String?, type: Section, externalParams: String? = null) {
        if (isNavigationEnabled()) {
            if (isHostedInActivity) {
                requireActivity().showMagazineListActivity(slug ?: "", type, externalParams)
            } else {
                findNavController().showMagazineListFragment(slug ?: "", type, externalParams)
            }
        }
    }

    /**
     * Returns true only when the current destination id is nav_profiles, so presenter callbacks
     * that arrive after the screen has already navigated away are ignored.
     */
    override fun isNavigationEnabled(): Boolean {
            val currentDestination = findNavController().currentDestination
            return currentDestination != null && currentDestination.id == R.id.nav_profiles
    }

    /**
     * Not guarded: it either restarts the app activity or takes the global action back to the
     * launcher.
     */
    override fun navigateBack() {
        if (isHostedInActivity) {
            requireActivity().restartAppActivity()
        } else {
            findNavController().navigate(R.id.action_global_backToLauncher)
        }
    }

    /**
     * Depends on the starting mode, not the current one. If the screen started in SELECT, the
     * navigation icon returns the presenter to SELECT. If it started in MANAGE, the base class's
     * click listener is used.
     */
    private fun createButtonClickListener(): View.OnClickListener {
        return when (initMode) {
            ProfileMode.SELECT -> {
                View.OnClickListener { presenter.setTargetMode(ProfileMode.SELECT) }
            }

            ProfileMode.MANAGE -> {
                return createClickListener()
            }
        }
    }

    /**
     * Only the profile-settings item is handled and switches to MANAGE; any other item, or a null
     * item, reports not handled.
     */
    private fun onMenuItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        R.id.ic_profile_settings -> {
            presenter.setTargetMode(ProfileMode.MANAGE)
            true
        }

        else -> {
            false
        }
    }

    /**
     * The adapter starts empty and in manage layout only when currentMode is MANAGE. Its three
     * listeners route to presenter.selectAndNavigate with the profile converted by toProfile, to
     * presenter.handleSingleProfileUser, and to openProfile.
     */
    private fun setupManageAdapter(currentMode: ProfileMode) {
        binding.headerText.text =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.profile_select_profile_title))
        profilesManageAdapter = ProfilesAdapter(
            emptyList(),
            currentMode == ProfileMode.MANAGE
        )
        profilesManageAdapter.setListeners({ profile ->
            presenter.selectAndNavigate(profile.toProfile())
        }, {
            presenter.handleSingleProfileUser()
        }) { profile ->
            openProfile(profile)
        }
        binding.recyclerView.layoutManager = GridLayoutManager(context, spanCount)
        binding.recyclerView.adapter = profilesManageAdapter
    }

    /**
     * Manage mode shows a titled app bar with a navigation icon and footer, hides the selection
     * header and image, and swaps which spacer is visible.
     */
    private fun showManageMode() {
        appBar.configureCollapsing(view, ScrollMode.NONE) {
            initialize()
            setTitle(appNavigator.getString(TranslationNames.getTranslationName(StringKey.profile_manage_profiles_title)))
            setScrollFlags(enable = false)
            setNavigationIcon2(onClick = createButtonClickListener())
            showFooter()
        }

        setSelectionVisibility(false)
        binding.bottomSpace.visibility = View.GONE
        binding.topSpace.visibility = View.VISIBLE
    }

    /**
     * Select mode hides the footer and inflates the profile menu, whose settings item switches to
     * manage mode. It shows the selection header and uses the bottom spacer instead of the top
     * one.
     */
    private fun showSelectMode() {
        appBar.configureCollapsing(view, ScrollMode.NONE) {
            initialize()
            hideFooter()
            setScrollFlags(enable = false)
            inflateMenu(R.menu.menu_profile)
            setMenuItemClickListener { onMenuItemSelected(it) }
        }
        setSelectionVisibility(true)
        binding.bottomSpace.visibility = View.VISIBLE
        binding.topSpace.visibility = View.GONE
    }

    /**
     * Reverses the error and empty states: content shown, subscription and error views hidden,
     * then the adapter receives the list and the selection.
     */
    override fun showProfiles(profiles: List<ListItem>, selectedProfile: UserProfile) {
        binding.constraintLayout.visibility = View.VISIBLE
        binding.subscriptionView.hide()
        binding.errorView.hide()
        profilesManageAdapter.updateProfiles(profiles, selectedProfile)
    }

    private fun setSelectionVisibility(isVisible: Boolean) {
        binding.imageView.visibility = isVisible.booleanToVisibility()
        binding.headerText.visibility = isVisible.booleanToVisibility()
    }


    /**
     * Requires setupViews to have created the adapter.
     */
    override fun setSelectedProfile(selectedProfile: UserProfile) {
        profilesManageAdapter.selectProfile(selectedProfile)
    }


    private fun showInactiveProfileSnackbar() {
        Snackbar.make(
            binding.contentFrame,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_selected_profile_deleted_message)),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so the user must choose. Continue
     * asks the presenter to change the account language to the given value; Cancel leaves through
     * navigateBack. The instance is kept in changeContentLanguageDialog.
     */
    override fun showChangeContentLanguageDialog(accountLanguage: Language2) {
        changeContentLanguageDialog = AlertDialogFragment.newInstance(
            messageResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.change_content_portal_dialog_message)),
            positiveResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.change_content_portal_dialog_continue)),
            negativeResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.change_content_portal_dialog_cancel)),
            positiveAction = { presenter.changeAccountLanguage(accountLanguage) },
            negativeAction = { navigateBack() })
        changeContentLanguageDialog?.isCancelable = false
        changeContentLanguageDialog?.show(childFragmentManager, "CHANGE_CONTENT_LANGUAGE_DIALOG_TAG")
    }
}
