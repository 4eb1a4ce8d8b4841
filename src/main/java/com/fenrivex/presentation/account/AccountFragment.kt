/*
 * Renders the account screen: the chosen profile's name, email and avatar, a profile list, sign-in
 * and register buttons, legal links, and device and token labels. A presenter from createPresenter
 * drives the screen through the ProfilesMainView callbacks that the fragment implements. The
 * fragment sends clicks to that presenter and draws whatever the presenter pushes back. Setup runs
 * in onViewBound, and the view binding is valid only between onCreateView and onDestroyView. Each
 * guarded navigation first checks that the nav controller still sits on the account destination,
 * and a flag set before some navigations swaps in a slide-from-below animation.
 */
package com.fenrivex.presentation.account

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController

import app.profile.presentation.ProfileAdapter
import app.profile.presentation.ProfileSelectPresenter
import app.profile.presentation.ProfilesMainView
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.base.applyTabTitles
import app.base.createClickListener
import app.core.BuildFlags
import app.core.showHomeActivity
import app.core.showLogin
import app.core.showLoginFragment
import app.databinding.ReaderPageBinding
import app.strings.StringKey
import app.strings.TranslationNames
import app.tracking.SupportSubject
import app.ui.copyToClipboard
import app.list.ListItem
import app.profile.UserProfile
import app.profile.toProfile
import app.util.AppMode
import app.ui.getColorCompat
import app.util.openInBrowser
import app.util.sendEmail
import app.util.showSnackbar
import app.util.toGoneVisibility

import com.google.android.material.snackbar.Snackbar
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.presentation.common.views.AlertDialogFragment
import com.fenrivex.presentation.profile.ProfileFragment
import com.fenrivex.presentation.profiles.ProfileSelectionPresenter.ProfileModes.ProfileMode
import com.fenrivex.presentation.profiles.ProfilesFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment

/**
 * Acts as both the base fragment's view and its own ProfilesMainView implementation, so the
 * presenter's callbacks land directly on these overrides.
 */
class AccountFragment : BaseAppBarFragment<ProfilesMainView, ProfileSelectPresenter>(), ProfilesMainView {

    /**
     * Holds the binding only while a view exists; it is null before onCreateView and after
     * onDestroyView.
     */
    private var _binding: ReaderPageBinding? = null
    /**
     * Throws if read while _binding is null, so presenter callbacks that touch views must arrive
     * while the view is alive.
     */
    private val binding get() = _binding!!
    /**
     * Resolved from the app container on first use, which is normally setupProfilesList in
     * onViewBound.
     */
    private val imageLoader by lazy { AppContainer.instance.imageLoader }
    /**
     * Assigned in setupProfilesList; showProfiles, highlightProfile or setNotificationsEnabled
     * called before that would throw UninitializedPropertyAccessException.
     */
    private lateinit var profilesAdapter: ProfileAdapter
    /**
     * Built once per view in setupLogoutDialog and shown from finishScreen.
     */
    private var logoutDialog: AlertDialogFragment? = null
    /**
     * Set to true just before two navigations; once set, onCreateAnimation returns the slide
     * animation for every later transition of this instance.
     */
    private var isNavigatingWithAnimation = false
    /**
     * Set by onAccountLanguageUpdated; decides whether showHome restarts the home activity or pops
     * the back stack.
     */
    private var isHostedInActivity: Boolean = false

    override fun createPresenter() = ProfileSelectPresenter()

    /**
     * True only when the current destination is this screen, and false when there is none, so a
     * late callback after navigating away does not start a second navigation.
     */
    override fun isNavigationEnabled(): Boolean =
        findNavController().currentDestination?.id == R.id.accountFragment

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ReaderPageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Detaches the list adapter while the binding still exists; the next onViewBound builds
        // and attaches a fresh adapter.
        _binding?.overflowMenu?.adapter = null
        super.onDestroyView()
        // Cleared after super so no view references outlive the view.
        _binding = null
    }

    /**
     * The order matters: setupProfilesList must run before any presenter callback that reaches
     * profilesAdapter, and setupLogoutDialog before finishScreen can show anything.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupAppBar()
        bindLabels()
        setupClickListeners()
        setupProfilesList()
        setupLogoutDialog()
    }

    private fun setupAppBar() {
        // ScrollMode.NONE together with setScrollFlags(false) keeps the app bar from collapsing on
        // scroll.
        appBar.configureCollapsing(view, ScrollMode.NONE) {
            initialize()
            setTitle(appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_title)))
            this.setNavigationIcon2(onClick = createClickListener())
            setScrollFlags(false)
        }
        bottomBar.show()

        // Re-expands the app bar whenever a bottom-bar tab is selected.
        bottomBar.setOnSelectListener {
            appBar.setExpanded(true)
        }
    }

    private fun bindLabels() {
        binding.run {
            // Pairs each translated label with its view; every view is cast to TextView, so a view
            // of another type here would throw ClassCastException.
            setOf(
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_profiles_title)) to captionText,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_support_button)) to panelButton,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_logout_button)) to secondaryButton,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_login_button)) to actionButton,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_register_button)) to extraButton,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_my_account_button)) to primaryButton,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_settings_button)) to footerButton,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_privacy_button)) to tertiaryButton,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_terms_button)) to sheetButton
            ).forEach { (text, view) -> (view as TextView).text = text }
        }
    }

    private fun setupClickListeners() {
        binding.run {
            primaryButton.setOnClickListener { navigateToMyAccount() }
            // The same flag gates both the overlay frame's visibility and the settings click; when
            // it is false, footerButton gets no listener.
            overlayFrame.setVisibility(if (BuildFlags.isShowBanner) View.VISIBLE else View.GONE)
            if (BuildFlags.isShowBanner) {
                footerButton.setOnClickListener { navigateToSettings() }
            }
            tertiaryButton.setOnClickListener { presenter.openPrivacyPolicy() }
            sheetButton.setOnClickListener { presenter.openTermsOfUse() }
            closeButton.setOnClickListener { presenter.onManageProfilesClick() }
            secondaryButton.setOnClickListener { presenter.onSettingsClick() }

            // The version label is formatted here and again in onAccountLanguageUpdated, so both
            // places must change together.
            subtitleView.text = appNavigator.getFormattedString(
                TranslationNames.getTranslationName(StringKey.account_version_title),
                "7.4.1 (3867)"
            )

            // Both long-press handlers return true from copyTextToClipboard, which consumes the
            // long click.
            labelView.setOnLongClickListener {
                copyTextToClipboard(labelView, getString(R.string.label_device))
            }
            footerText.setOnLongClickListener {
                copyTextToClipboard(footerText, getString(R.string.label_gcm_token))
            }
            actionButton.setOnClickListener { navigateToLogin() }
            extraButton.setOnClickListener { navigateToRegister() }
        }
    }

    /**
     * Copies only the text after the first colon, trimmed: "Device: ab-12" becomes "ab-12". With
     * no colon, substringAfter returns the whole text.
     */
    private fun copyTextToClipboard(textView: TextView, toastMsg: String): Boolean {
        val textToCopy = textView.text.toString()
            .substringAfter(":")
            .trim()

        textView.context.copyToClipboard(textToCopy)
        Toast.makeText(textView.context, toastMsg, Toast.LENGTH_SHORT).show()
        return true
    }

    /**
     * Confirming the dialog asks the presenter to run checkLanguageUpdate, and cancelling only
     * dismisses it.
     */
    private fun setupLogoutDialog() {
        logoutDialog = AlertDialogFragment.newInstance(
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_confirm_logout_alert_title)),
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_confirm_logout_alert_message)),
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_confirm_logout_alert_confirm)),
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_confirm_logout_alert_cancel)),
            positiveAction = { presenter.checkLanguageUpdate() },
            negativeAction = { logoutDialog?.dismiss() }
        )
    }

    /**
     * The list starts empty and is filled by showProfiles; the callbacks use presenter?. so a
     * click that arrives with no presenter is dropped.
     */
    private fun setupProfilesList() {
        profilesAdapter = ProfileAdapter(
            emptyList(),
            imageLoader
        ).apply {
            setCallbacks(
                onProfileSelected = { presenter?.onProfileClick(it.toProfile()) },
                onAddNewProfileClicked = { presenter?.onCreateProfileClick() }
            )
        }
        binding.overflowMenu.adapter = profilesAdapter
    }

    /**
     * Refreshes the header only; the adapter's selection is left as it is.
     */
    override fun showSelectedProfile(selectedProfile: UserProfile) {
        showUserName(selectedProfile.name)
        loadAvatar(selectedProfile.avatar?.url)
        showEmail(selectedProfile.email)
    }

    /**
     * Opens the profile screen in edit mode for the given profile.
     */
    override fun showProfileDetails(profile: UserProfile) {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.profileFragment, ProfileFragment.createEditBundle(profile, true))
        }
    }

    override fun showProfiles(profiles: List<ListItem>, selectedProfile: UserProfile) {
        profilesAdapter.updateProfiles(profiles, selectedProfile)
    }

    /**
     * Refreshes the header and also moves the adapter's selection, unlike showSelectedProfile.
     */
    override fun highlightProfile(profile: UserProfile) {
        showUserName(profile.name)
        showEmail(profile.email)
        loadAvatar(profile.avatar?.url)
        profilesAdapter.setSelectedProfile(profile)
    }

    /**
     * With no profiles to show, switches to the profile-selection screen in MANAGE mode with the
     * bottom bar visible.
     */
    override fun showEmptyState() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.profileSelectFragment,
                ProfilesFragment.newArgs(ProfileMode.MANAGE, showBottomBar = true))
        }
    }

    override fun navigateToRegister() {
        if (!isNavigationEnabled()) return
        findNavController().navigate(R.id.action_account_to_register)
    }

    private fun showUserName(name: String) {
        binding.titleText.text = requireContext().getString(R.string.title_username, name)
    }

    private fun showEmail(email: String?) {
        // A null or empty email hides the summary. An empty string still sets the text but stays
        // hidden, while null leaves the old text in place.
        binding.summaryText.visibility = email.isNullOrEmpty().toGoneVisibility()
        email?.let { binding.summaryText.text = it }
    }

    private fun loadAvatar(url: String?) {
        // Passes the default avatar drawable to the loader along with the possibly null URL.
        imageLoader.loadImage(url, binding.headerImage, R.drawable.ic_avatar_default)
    }

    fun navigateToMyAccount() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.userProfileFragment)
        }
    }

    private fun navigateToLogin() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.login_launch)
        }
    }

    private fun navigateToSettings() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.settings_launch)
        }
    }

    /**
     * After onAccountLanguageUpdated has run, this launches the home activity; otherwise it only
     * pops this screen.
     */
    override fun showHome() {
        if (isHostedInActivity) {
            requireActivity().showHomeActivity()
        } else {
            findNavController().navigateUp()
        }
    }

    /**
     * Switches to the signed-out layout: a login title and avatar, the login and register buttons
     * shown, and the profile list, logout and related sections hidden.
     */
    override fun showSignIn() {
        showUserName(requireContext().getString(R.string.title_login_to_fenrivex))
        binding.headerImage.setImageResource(R.drawable.ic_avatar_login)
        binding.run {
            actionButton.isVisible = true
            extraButton.isVisible = true
            secondaryButton.isVisible = false
            overflowMenu.isVisible = false
            closeButton.isVisible = false
            captionText.isVisible = false
            sheetContainer.isVisible = false
            dividerThree.isVisible = false
            overlayFrame.isVisible = false
        }
    }

    /**
     * Re-reads only the labels that change language here, and marks the fragment so that showHome
     * later restarts the home activity.
     */
    override fun onAccountLanguageUpdated() {
        isHostedInActivity = true
        appBar.setTitle(appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_title)))
        bottomBar.applyTabTitles(appNavigator)
        binding.run {
            primaryButton.text = appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_my_account_button))
            tertiaryButton.text = appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_privacy_button))
            sheetButton.text = appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_terms_button))
            subtitleView.text = appNavigator.getFormattedString(
                TranslationNames.getTranslationName(StringKey.account_version_title),
                "7.4.1 (3867)"
            )
            secondaryButton.text = appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_logout_button))
        }
    }

    /**
     * Shows the prebuilt logout confirmation on the activity's fragment manager under
     * TAG_LOGOUT_DIALOG, and does nothing if the dialog was never built.
     */
    override fun finishScreen() {
        logoutDialog?.run {
            this.show(
                this@AccountFragment.requireActivity()
                    .supportFragmentManager, TAG_LOGOUT_DIALOG
            )
        }
    }

    /**
     * A changed language restarts through the home activity; otherwise the fragment navigates
     * within the graph using the slide animation.
     */
    override fun notifyLanguageChanged(isLanguageChanged: Boolean) {
        if (!isNavigationEnabled()) return
        if (isLanguageChanged) {
            requireActivity().showHomeActivity()
        } else {
            isNavigatingWithAnimation = true
            findNavController().navigate(R.id.action_account_to_mainPage)
        }
    }

    /**
     * Same split as notifyLanguageChanged, but it leads to the login activity or the login
     * fragment.
     */
    override fun restartIfLanguageChanged(isLanguageChanged: Boolean) {
        if (!isNavigationEnabled()) return
        if (isLanguageChanged) {
            requireActivity().showLogin()
        } else {
            isNavigatingWithAnimation = true
            findNavController().showLoginFragment()
        }
    }

    /**
     * Fills the footer label and reveals it; its text is what the long press copies after the
     * colon.
     */
    override fun updateFirebaseId(firebaseId: String?) {
        binding.footerText.run {
            text = requireContext().getString(
                R.string.text_footer,
                firebaseId
            )
            visibility = View.VISIBLE
        }
    }

    /**
     * Fills the device label and reveals it; long-pressing it copies the value after the colon.
     */
    override fun registerDevice(deviceUuid: String) {
        binding.labelView.run {
            text = requireContext().getString(
                R.string.caption_device,
                deviceUuid
            )
            visibility = View.VISIBLE
        }
    }

    /**
     * Opens an email composer with the given subject; it is reached only through the listener set
     * in updateSupportView.
     */
    private fun sendSupportEmail(subject: String) = requireActivity().sendEmail(
        emailTo = "support@mail.example",
        subject = subject,
    )
    override fun openUrl(url: String) {
        requireContext().openInBrowser(url)
    }

    /**
     * Like the other snackbar callbacks below, this shows a short Snackbar with one fixed
     * translated message.
     */
    override fun showRatePrompt() {
        Snackbar.make(
                binding.root,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.profile_verifyMailInfo)),
                Snackbar.LENGTH_SHORT
            ).showSnackbar(true)
    }

    override fun openSettings() {
        Snackbar.make(
                binding.root,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_unable_to_process)),
                Snackbar.LENGTH_SHORT
            ).showSnackbar(true)
    }

    override fun showEshelf() {
        Snackbar.make(
                binding.root,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_user_blocked_status_message)),
                Snackbar.LENGTH_SHORT
            ).showSnackbar(true)
    }

    override fun dismissDialog() {
        Snackbar.make(
                binding.root,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_connectivity_toast_title)),
                Snackbar.LENGTH_SHORT
            ).showSnackbar(true)
    }

    override fun onRetry() {
        Snackbar.make(
                binding.root,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_maintenance_view_message)),
                Snackbar.LENGTH_SHORT
            ).showSnackbar(true)
    }

    /**
     * Opens the trial-expired flow with the given mode as its starting mode.
     */
    override fun navigateToTrialExpired(mode: AppMode) {
        if(!isNavigationEnabled()) return
        findNavController().navigate(
            R.id.trial_expired_nav,
            TrialExpiredFragment.newArgs(
                initMode = mode
            ))
    }

    /**
     * The support button does nothing until this runs; each call replaces its listener with a
     * subject built from the user id and country.
     */
    override fun updateSupportView(userId: Long, country: String?) {
        val subject = SupportSubject.buildSubject(userId, country)
        binding.panelButton.setOnClickListener { sendSupportEmail(subject) }
    }

    /**
     * Enabled gives the secondary button the primary background with white text; disabled gives a
     * transparent background with black text.
     */
    override fun setSearchEnabled(enable: Boolean) {
        val backgroundColor = requireContext().getColorCompat(if (enable) R.color.color_primary else android.R.color.transparent)
        val textColor = requireContext().getColorCompat(if (enable) R.color.white else R.color.black)
        binding.secondaryButton.backgroundTintList = ColorStateList.valueOf(backgroundColor)
        binding.secondaryButton.setTextColor(textColor)
    }

    override fun setToolbarVisible(isVisible: Boolean) {
        binding.sheetContainer.isVisible = isVisible
    }

    /**
     * The safe call skips the update when the app bar has no such menu item.
     */
    override fun setBackEnabled(enable: Boolean) {
        appBar.findMenuItem(R.id.options_menu_back_button)?.isEnabled = enable
    }

    override fun setSwipeEnabled(enable: Boolean) {
        binding.run {
            primaryButton.isEnabled = enable
            coverImage.isEnabled = enable
        }
    }

    override fun setSupportVisible(isVisible: Boolean) {
        // Toggles the app bar's progress indicator.
        if (isVisible) appBar.showProgress() else appBar.hideProgress()
    }

    override fun setAnalyticsEnabled(enable: Boolean) {
        binding.run {
            footerButton.isEnabled = enable
            iconView.isEnabled = enable
        }
    }

    override fun setPremiumBadgeVisible(isVisible: Boolean) {
        binding.overlayFrame.isVisible = isVisible
    }

    override fun showSupportSection(show: Boolean) {
        binding.panelFrame.isVisible = show
    }

    override fun setAdsEnabled(enable: Boolean) {
        // Shows or hides the divider and flips the close button's arrow between down and up.
        binding.dividerOne.visibility = enable.toGoneVisibility()
        binding.closeButton.setImageResource(if (enable) R.drawable.ic_arrow_down_24px else R.drawable.ic_arrow_up_24px)
    }

    override fun setNotificationsEnabled(enable: Boolean) {
        // Blocks both the close button and clicks on list items in the adapter.
        binding.closeButton.isEnabled = enable
        profilesAdapter.setItemClickEnabled(enable)
    }

    override fun showPlansBanner(isVisible: Boolean) {
        binding.secondaryButton.isVisible = isVisible
    }

    /**
     * While the flag is set, every transition uses the slide-from-below animation, whatever the
     * enter or transit values are; the local nextAnim shadows the parameter.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (isNavigatingWithAnimation) {
            val nextAnim = R.anim.slide_from_below
            AnimationUtils.loadAnimation(requireActivity(), nextAnim)
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    override fun showProgress() {
        Snackbar.make(
                binding.root,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_subscription_view_message)),
                Snackbar.LENGTH_SHORT
            ).showSnackbar(true)
    }

    /**
     * Opens the profile screen in create mode.
     */
    override fun openCreateProfile() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.profileFragment, ProfileFragment.createBundle(true))
        }
    }

    override fun showError() {
        Snackbar.make(
                binding.root,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_data_toast_title)),
                Snackbar.LENGTH_SHORT
            ).showSnackbar(true)
    }

    companion object {
        /**
         * The fragment-manager tag under which finishScreen shows the logout dialog.
         */
        private const val TAG_LOGOUT_DIALOG = "LOGOUT_DIALOG_TAG"
    }
}
