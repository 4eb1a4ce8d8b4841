/*
 * Shows a full-screen message for an account whose access state the presenter reports, with a
 * subtitle, a title and up to two buttons. SubscriptionPresenter is built from the initial AppMode
 * and calls back through SubscriptionView2, mainly showAccessTrial. showAccessTrial maps the mode
 * to one of the show* methods, and each of those rewrites the texts and sets or clears both button
 * listeners. All view access goes through a binding that exists only between onCreateView and
 * onDestroyView. Navigation calls are ignored unless this fragment is the current destination, and
 * the completed flag switches navigateToMain to an activity restart.
 */
package com.fenrivex.presentation.trialExpired

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.R
import app.core.restartAppActivity
import app.core.showSettingsPage
import app.databinding.ScrollContentBinding
import app.strings.StringKey
import app.strings.getTranslationName
import app.subscription2.SubscriptionPresenter
import app.subscription2.SubscriptionView2
import app.tracking.extractHost
import app.util.ActiveMode
import app.util.AppMode
import app.util.ErrorMode
import app.util.LimitedCPOEditionExpiredMode
import app.util.IdleMode
import app.util.LimitedEditionExpiredMode
import app.util.LoadingMode
import app.util.PaymentReactivationMode
import app.util.ReadyMode
import app.util.RestoredMode
import app.util.boldLastSentence
import app.util.isSmallPhone
import app.util.isTablet
import app.util.openInBrowser
import app.util.openUrlInViewer
import app.util.showSnackbar

class TrialExpiredFragment : BaseAppBarFragment<SubscriptionView2, SubscriptionPresenter>(),
    SubscriptionView2 {

    companion object {
        /**
         * The keys written here must match the reads in initMode, navigatedFromSplash and
         * shouldNavigateToHome, or those reads fall back to their defaults.
         */
        fun newArgs(
            initMode: AppMode,
            navigatedFromSplash: Boolean = false,
            shouldNavigateToHome: Boolean = false,
        ): Bundle = Bundle().apply {
            putSerializable("initMode", initMode)
            putBoolean("navigatedFromSplash", navigatedFromSplash)
            putBoolean("shouldNavigateToHome", shouldNavigateToHome)
        }
    }

    /**
     * Stays false until onAccountLanguageUpdated sets it; once true, navigateToMain restarts the
     * activity instead of using the nav graph.
     */
    private var completed = false
    private val initMode by lazy {
        // A missing argument or a value that is not an AppMode both yield IdleMode, which
        // showAccessTrial turns into the showRegister state.
        arguments?.getSerializable("initMode") as? AppMode ?: IdleMode
    }
    /**
     * Evaluated once on first use and needs an attached context; the title getters below read it
     * on every access.
     */
    private val isTablet by lazy {
        requireContext().isTablet()
    }

    /**
     * Recomputed on every read: a tablet gets the long title key and other devices the short key.
     */
    private val benefitsTitle: String
        get() = when {
            isTablet -> {
                getTranslationName(StringKey.trial_expired_subscription_benefits_title)
            }

            else -> {
                getTranslationName(StringKey.trial_expired_subscription_benefits_title_title_short)
            }
        }

    private val limitedEditionsTitle: String
        get() = when {
            isTablet -> {
                getTranslationName(StringKey.trial_expired_subscription_limited_editions_title)
            }

            else -> {
                getTranslationName(StringKey.trial_expired_subscription_limited_editions_title_short)
            }
        }

    private val reactivationTitle: String
        get() = when {
            isTablet -> {
                getTranslationName(StringKey.trial_expired_subscription_reactivation_title)
            }

            else -> {
                getTranslationName(StringKey.trial_expired_subscription_reactivation_title_short)
            }
        }

    /**
     * Non-null only from onCreateView until onDestroyView; any show* or error method called
     * outside that window fails in getBinding.
     */
    private var binding: ScrollContentBinding? = null

    private val shouldNavigateToHome: Boolean by lazy {
        // If there are no arguments, or the key is missing, this is false, so the up-navigation
        // path in onBackPressed is taken.
        arguments?.getBoolean("shouldNavigateToHome") ?: false
    }

    private val navigatedFromSplash: Boolean by lazy {
        arguments?.getBoolean("navigatedFromSplash") ?: false
    }

    /**
     * Both buttons are toggled together, so neither can be tapped while setLoading(true) is in
     * effect.
     */
    private fun setButtonsEnabled(enable: Boolean) {
        getBinding().primaryButton.isEnabled = enable
        getBinding().secondaryButton.isEnabled = enable
    }

    /**
     * Throws a NullPointerException when no view is bound.
     */
    private fun getBinding() = binding!!

    /**
     * Picks one of three targets in a fixed order: completed wins over navigatedFromSplash, so
     * completed=true with navigatedFromSplash=true still restarts the activity.
     */
    override fun navigateToMain() {
        if (!isNavigationEnabled()) return
        if (completed) {
            requireActivity().restartAppActivity()
        } else if (navigatedFromSplash) {
            findNavController().navigate(R.id.action_trialExpiredFragment_to_fenrivexNavGraph)
        } else {
            findNavController().navigate(R.id.action_trialExpiredFragment_to_mainActivity)
        }
    }

    override fun showRetryDialog() {
        // Reuses the back handling, so it either asks the presenter to check the profile or
        // navigates up, depending on shouldNavigateToHome.
        onBackPressed()
    }

    override fun showRegister() {
        getBinding().subtitleText.text = appNavigator.getString(getTranslationName(StringKey.trial_expired_title))
        getBinding().titleText.text = appNavigator.getString(getTranslationName(StringKey.trial_expired_message))
        getBinding().primaryButton.text = appNavigator.getString(getTranslationName(StringKey.login_login_button))
        getBinding().primaryButton.isVisible = true
        // Every show* method either sets or clears both button listeners, so a handler from the
        // previous state never stays attached when the screen switches state.
        getBinding().primaryButton.setOnClickListener(::onLoginClicked)

        getBinding().secondaryButton.isVisible = true
        getBinding().secondaryButton.text = appNavigator.getString(getTranslationName(StringKey.register_register_button))
        getBinding().secondaryButton.setOnClickListener(::onRegisterClicked)
    }

    override fun showCandyland() {
        getBinding().subtitleText.text = appNavigator.getString(getTranslationName(StringKey.error_no_active_subscription_title))
        getBinding().titleText.text = appNavigator.getString(getTranslationName(StringKey.error_no_active_subscription_message))
        // Hidden buttons keep their old text but have no listener.
        getBinding().primaryButton.isVisible = false
        getBinding().primaryButton.setOnClickListener(null)
        getBinding().secondaryButton.isVisible = false
        getBinding().secondaryButton.setOnClickListener(null)
    }

    override fun showPaymentReactivation(paymentMethod: String) {
        getBinding().subtitleText.text = appNavigator.getString(getTranslationName(StringKey.error_canceled_web_subscription_title))
        getBinding().titleText.text = appNavigator.getString(getTranslationName(StringKey.error_canceled_web_subscription_message))
        getBinding().primaryButton.text = appNavigator.getString(getTranslationName(StringKey.error_canceled_web_subscription_button))
        getBinding().primaryButton.isVisible = true
        // The lambda captures this call's paymentMethod, so a later call with another method
        // replaces it with a fresh listener.
        getBinding().primaryButton.setOnClickListener { view ->
            onPaymentMethodClicked(paymentMethod, view)
        }
        getBinding().secondaryButton.isVisible = false
        getBinding().secondaryButton.setOnClickListener(null)
    }

    override fun showLimitedEditionBenefits() {
        getBinding().subtitleText.text = appNavigator.getString(benefitsTitle)
        getBinding().titleText.text = appNavigator.getString(getTranslationName(StringKey.trial_expired_subscription_benefits_message))
        getBinding().primaryButton.isVisible = false
        getBinding().primaryButton.setOnClickListener(null)
        getBinding().secondaryButton.isVisible = false
        getBinding().secondaryButton.setOnClickListener(null)
    }

    override fun showBuyLimitedEdition() {
        getBinding().subtitleText.text = appNavigator.getString(limitedEditionsTitle)
        getBinding().titleText.text = appNavigator.getString(getTranslationName(StringKey.trial_expired_subscription_limited_editions_message))
        getBinding().primaryButton.isVisible = false
        getBinding().primaryButton.setOnClickListener(null)
        getBinding().secondaryButton.isVisible = false
        getBinding().secondaryButton.setOnClickListener(null)
    }

    override fun showCpoExpired(
        externalUrl: String,
        internalTrackingUrl: String,
        groupName: String,
    ) {
        getBinding().subtitleText.text = appNavigator.getString(getTranslationName(StringKey.trial_expired_limited_editions_cpo_title))
        // groupName is inserted into the translated template, and then the last sentence of the
        // result is bolded.
        getBinding().titleText.text = appNavigator.getFormattedString(getTranslationName(StringKey.trial_expired_limited_editions_cpo_message), groupName).boldLastSentence()
        // The label shows only the host extracted from externalUrl, while a tap sends
        // internalTrackingUrl to the presenter.
        getBinding().primaryButton.text = externalUrl.extractHost()
        getBinding().primaryButton.isVisible = true
        getBinding().primaryButton.setOnClickListener { view ->
            presenter.openTrackingUrl(internalTrackingUrl)
        }
        getBinding().secondaryButton.isVisible = false
        getBinding().secondaryButton.setOnClickListener(null)
    }

    override fun showLimitedEditionReactivate() {
        getBinding().subtitleText.text = appNavigator.getString(reactivationTitle)
        getBinding().titleText.text = appNavigator.getString(getTranslationName(StringKey.trial_expired_subscription_reactivation_message))
        getBinding().primaryButton.isVisible = false
        getBinding().primaryButton.setOnClickListener(null)
        getBinding().secondaryButton.isVisible = false
        getBinding().secondaryButton.setOnClickListener(null)
    }

    override fun showLimitedEditionExpired(groupName: String) {
        getBinding().subtitleText.text = appNavigator.getString(getTranslationName(StringKey.trial_expired_limited_editions_expiration_title))
        getBinding().titleText.text = appNavigator.getFormattedString(
            getTranslationName(StringKey.trial_expired_limited_editions_expiration_message),
            groupName
        )
        getBinding().primaryButton.text = appNavigator.getString(getTranslationName(StringKey.trial_expired_limited_editions_button))
        getBinding().primaryButton.isVisible = true
        getBinding().primaryButton.setOnClickListener(::onContinueClicked)
        getBinding().secondaryButton.isVisible = false
        getBinding().secondaryButton.setOnClickListener(null)
    }

    override fun showReCkeckEmail() {
        getBinding().subtitleText.text = appNavigator.getString(getTranslationName(StringKey.trial_expired_confirmation_title))
        getBinding().titleText.text = appNavigator.getString(getTranslationName(StringKey.trial_expired_confirmation_message))
        getBinding().primaryButton.text = appNavigator.getString(getTranslationName(StringKey.trial_expired_resend_email_button))
        getBinding().primaryButton.isVisible = true
        getBinding().primaryButton.setOnClickListener(::onResendEmailClicked)
        getBinding().secondaryButton.isVisible = false
        getBinding().secondaryButton.setOnClickListener(null)
    }

    override fun openUrl(url: String) {
        requireContext().openInBrowser(url)
    }

    /**
     * The mode is ignored here. Screen content changes only through showAccessTrial.
     */
    fun setMode(mode: AppMode) = Unit

    /**
     * The app bar progress indicator and the button state are always switched together, with
     * buttons disabled while progress is shown.
     */
    override fun setLoading(show: Boolean) {
        if (show) appBar.showProgress() else appBar.hideProgress()
        setButtonsEnabled(!show)
    }

    override fun onAccountLanguageUpdated() {
        // Only records the change; the restart happens later, when navigateToMain runs.
        completed = true
    }

    // Navigation is only allowed while this fragment is the current destination.
    override fun isNavigationEnabled(): Boolean {
        // A null current destination, for example with an empty back stack, counts as not allowed.
        return findNavController().currentDestination?.id == R.id.trialExpiredFragment
    }

    override fun showSelectProfile() {
        // Each action id used below belongs to this destination, so the guard skips the navigate
        // call when another destination is already on top, for example after a second tap.
        if (!isNavigationEnabled()) return
        findNavController().navigate(R.id.action_trialExpiredFragment_to_selectProfileFragment)
    }

    override fun openRegistration() {
        if (!isNavigationEnabled()) return
        findNavController().showSettingsPage()
    }

    override fun showHelp() {
        if (!isNavigationEnabled()) return
        findNavController().navigate(R.id.action_trialExpiredFragment_to_helpFragment)
    }

    /**
     * The app bar is configured first, and then default texts and the logo are bound before the
     * presenter chooses a state.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupAppBar()
        bindDefaultTexts()
        updateLogoVisibility()
    }

    private fun onLoginClicked(view: View) {
        presenter.openHelp()
    }

    private fun onRegisterClicked(view: View) {
        presenter.navigateToSelectProfile()
    }

    private fun onResendEmailClicked(view: View) {
        presenter.subscribeToLanguage()
    }

    private fun onContinueClicked(view: View) {
        presenter.onClose()
    }

    private fun onPaymentMethodClicked(
        paymentMethod: String,
        view: View,
    ) {
        presenter.onPaymentMethodSelected(paymentMethod)
    }

    private fun bindDefaultTexts() {
        // These are the same texts that showRegister uses, but no listeners are attached and
        // visibility is left unchanged until a show* state runs.
        getBinding().subtitleText.text = appNavigator.getString(getTranslationName(StringKey.trial_expired_title))
        getBinding().titleText.text = appNavigator.getString(getTranslationName(StringKey.trial_expired_message))
        getBinding().primaryButton.text = appNavigator.getString(getTranslationName(StringKey.login_login_button))
        getBinding().secondaryButton.text = appNavigator.getString(getTranslationName(StringKey.register_register_button))
    }

    private fun updateLogoVisibility() {
        // The icon is hidden on small phones to save vertical space; other devices show it.
        getBinding().iconView.isVisible = !requireContext().isSmallPhone()
    }

    private fun setupAppBar() {
        // ScrollMode.NONE is passed, and the block then initialises the bar and hides its footer
        // before hiding the icon.
        appBar.configureCollapsing(requireView(), ScrollMode.NONE) {
            initialize()
            hideFooter()
            // The navigation icon is hidden.
            hideNavigationIcon()
        }
        // The bottom bar is shown after the app bar is configured, independently of it.
        bottomBar.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = ScrollContentBinding.inflate(inflater, container, false).also {
        // The binding is stored before the root view is returned, so onViewBound can already use
        // getBinding.
        binding = it
    }.rootView

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared after the base class has finished tearing the view down, and from
        // then on getBinding throws.
        binding = null
    }

    override fun showGenericError() {
        // Each error Snackbar is anchored to the footer view and shown for LENGTH_LONG.
        Snackbar.make(
            getBinding().footer,
            appNavigator.getString(getTranslationName(StringKey.error_unable_to_process)),
            Snackbar.LENGTH_LONG
        ).showSnackbar(true)
    }

    override fun showConnectionError() {
        Snackbar.make(
            getBinding().footer,
            appNavigator.getString(getTranslationName(StringKey.error_no_connectivity_toast_title)),
            Snackbar.LENGTH_LONG
        ).showSnackbar(true)
    }

    override fun showApiError(errorMessage: String) {
        // The server-supplied text is shown as is, without a translation lookup.
        Snackbar.make(getBinding().footer, errorMessage, Snackbar.LENGTH_LONG).showSnackbar(true)
    }

    override fun showErrorMessage(message: String) {
        Snackbar.make(getBinding().footer, message, Snackbar.LENGTH_LONG).showSnackbar(true)
    }

    override fun showAccessTrial(trialExpiredMode: AppMode) {
        // Each mode selects exactly one screen state. Only PaymentReactivationMode,
        // LimitedEditionExpiredMode and LimitedCPOEditionExpiredMode carry data into it.
        when (trialExpiredMode) {
            is IdleMode -> showRegister()
            is ActiveMode -> showReCkeckEmail()
            is ErrorMode -> showCandyland()
            is PaymentReactivationMode -> showPaymentReactivation(trialExpiredMode.paymentMethod)
            is RestoredMode -> showLimitedEditionBenefits()
            is LoadingMode -> showBuyLimitedEdition()
            is ReadyMode -> showLimitedEditionReactivate()
            is LimitedEditionExpiredMode -> showLimitedEditionExpired(trialExpiredMode.groupName)
            is LimitedCPOEditionExpiredMode -> showCpoExpired(
                trialExpiredMode.externalUrl,
                trialExpiredMode.internalTrackingUrl,
                trialExpiredMode.groupName
            )
        }
    }

    /**
     * Reading initMode here triggers its lazy argument lookup, so the presenter starts from the
     * mode passed through newArgs or from IdleMode.
     */
    override fun createPresenter() = SubscriptionPresenter(initMode)

    override fun onBackPressed(): Boolean {
        // With shouldNavigateToHome set, the presenter's profile check decides where to go;
        // otherwise the screen simply pops.
        if (shouldNavigateToHome) {
            presenter.checkProfileOnStart()
        } else {
            findNavController().navigateUp()
        }
        // The back event is always reported as handled, whichever branch ran.
        return true
    }

    override fun openGooglePlay() {
        // Opens the Google Play account subscriptions page through openUrlInViewer rather than the
        // external browser used by openUrl.
        requireContext().openUrlInViewer(
            "https://play.google.com/store/account/subscriptions"
        )
    }
}
