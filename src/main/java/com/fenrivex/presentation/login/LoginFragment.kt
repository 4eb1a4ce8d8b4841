/*
 * Runs the login screen: it inflates the form, localizes every label, wires the buttons to the
 * presenter, and renders what the presenter reports back through the LoginView callbacks as field
 * errors, snackbars, alert dialogs or navigation. Email login goes straight to the presenter.
 * Google, Facebook and LinkedIn logins start an external flow whose result arrives in
 * onActivityResult or the Facebook callback and is handed to the presenter as a token or code.
 * onViewBound builds the dialogs and attaches the activity-level keyboard and focus listeners.
 * onDestroyView detaches those listeners and clears the binding, so all view access must fall
 * between those two calls.
 */
package com.fenrivex.presentation.login

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.base.createFragmentAnimation
import app.core.restartAppActivity
import app.databinding.DetailFormBinding
import com.facebook.login.LoginResult
import com.facebook.login.LoginManager
import app.logging.Logger
import app.login.LoginPresenter
import app.login.LoginView
import app.social.SocialLoginHelper
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppMode
import app.util.ErrorMode
import app.util.booleanToVisibility
import app.util.disableFocus
import app.util.enableFocus
import app.util.getColorCompat
import app.util.textString
import app.util.hideKeyboard
import app.util.hideKeyboardFromFragment
import app.util.openInBrowser
import app.util.scrollToTop
import app.util.scrollToViewBottom
import app.util.showSnackbar
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.R
import com.fenrivex.presentation.common.navigation.NavigationAppBarView
import com.fenrivex.presentation.common.views.AlertDialogFragment
import com.fenrivex.presentation.common.views.GlobalFocusListener
import com.fenrivex.presentation.common.views.KeyboardVisibilityListener
import com.fenrivex.presentation.common.views.attachFocusListener
import com.fenrivex.presentation.common.views.attachKeyboardListener
import com.fenrivex.presentation.common.views.bindKeyboardBackListener
import com.fenrivex.presentation.common.views.detachFocusListener
import com.fenrivex.presentation.common.views.detachKeyboardListener
import com.fenrivex.presentation.social.LinkedinLoginActivity
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment

class LoginFragment : BaseAppBarFragment<LoginView, LoginPresenter>(), LoginView {
    companion object {
        /**
         * Request codes that tell onActivityResult which external sign-in activity has returned,
         * so the two values must differ.
         */
        private const val GOOGLE_SIGN_IN = 144
        private const val LINKEDIN_SIGN_IN = 155

        /**
         * Builds the arguments read lazily by isSessionExpired; passing true makes the
         * session-expired snackbar appear once the enter animation ends.
         */
        fun createArguments(reAuthentication: Boolean): Bundle = 
            Bundle().apply {
                putBoolean("reAuthentication", reAuthentication)
            }
    }
    
    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws a NullPointerException from the !! operator.
     */
    private var _binding: DetailFormBinding? = null
    internal val binding: DetailFormBinding
        get() = _binding!!
    /**
     * Exposes the presenter so PasswordEditorActionListener, which is a separate class, can submit
     * the form.
     */
    internal val loginPresenter: LoginPresenter?
        get() = presenter
    /**
     * Both lateinit listeners are assigned in setupKeyboardListeners; onDestroyView reads them, so
     * it would throw UninitializedPropertyAccessException if onViewBound had not run.
     */
    private lateinit var keyboardListener: KeyboardVisibilityListener
    private lateinit var hideKeyboardListener: GlobalFocusListener
    /**
     * Created in initFacebookLogin; it is handed every onActivityResult so the Facebook SDK can
     * deliver its outcome to the FacebookCallback registered there.
     */
    private var facebookCallbackManager: CallbackManager? = null
    private var facebookLoginManager: LoginManager? = null
    /**
     * Kept after startGoogleSignIn so that onGoogleLoginSuccess signs out the same client; while
     * it is null, sign-out is skipped.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    private var userIncorrectStatusDialog: AlertDialogFragment? = null
    private var userNoActiveSubscriptionDialog: AlertDialogFragment? = null
    private var externalMobileLoginDialog: AlertDialogFragment? = null
    private var externalUserBlockedDialog: AlertDialogFragment? = null
    /**
     * Set by onAccountLanguageUpdated; when true, navigateBackOrFinish restarts the activity
     * instead of navigating to home.
     */
    private var shouldFinishActivity = false
    
    /**
     * Read from the arguments once, on first use; missing arguments or a missing key both yield
     * false.
     */
    private val isSessionExpired: Boolean by lazy { 
        arguments?.getBoolean("reAuthentication") ?: false 
    }

    override fun hasCustomAppBar() = true
    /**
     * Returns true only when a presenter exists and reports that it consumed the press; a null
     * presenter yields false.
     */
    override fun onBackPressed() = presenter?.onBackPressed() == true
    /**
     * Besides returning true, it switches the window to adjust-resize, so the keyboard shrinks the
     * layout instead of covering the fields that adjustForKeyboard scrolls to.
     */
    override fun keepsActivityState(): Boolean {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return true
    }

    override fun createPresenter() = LoginPresenter()

    /**
     * Hooks the session-expired snackbar to the end of the enter animation, so it appears after
     * the transition rather than during it.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return createFragmentAnimation(
            transit = transit,
            enter = enter,
            nextAnim = nextAnim,
            onEnterEnd = { showSessionExpiredSnackbar() }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates without attaching to the container, because the fragment manager attaches the
        // returned root itself.
        _binding = DetailFormBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters: the dialogs must exist before any show callback fires, and the keyboard
     * listeners must be attached before onDestroyView tries to detach them.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupAppBar()
        createUserIncorrectStatusDialog()
        createUserNoActiveSubscriptionDialog()
        createExternalMobileLoginDialog()
        createExternalUserBlockedDialog()
        applyLocalizedTexts()
        setupPasswordField()
        setupClickListeners()
        setupKeyboardListeners()
        initFacebookLogin()
    }

    private fun setupAppBar() {
        appBar.configureCollapsing(rootView, ScrollMode.NONE) {
            initialize()
            setBackgroundTintList(ColorStateList.valueOf(requireContext().getColorCompat(R.color.AppNavigator_background)))
            hideFooter()
            // The app-bar back icon uses backClickListener, so it goes through the same
            // presenter-first back handling as the system back press.
            setNavigationIcon2(onClick = backClickListener)
            setScrollFlags(false)
        }
        bottomBar.hideBottomView()
    }

    /**
     * Hides the keyboard and lets the presenter handle the press first; the navigation back stack
     * is popped only when the presenter returns false.
     */
    private val backClickListener = View.OnClickListener {
        hideKeyboardFromFragment()
        if (!presenter.onBackPressed()) {
            findNavController().navigateUp()
        }
    }

    /**
     * While show is true, it disables every input and button so no second submit or social login
     * can start, and it shows progressView; false reverses both.
     */
    override fun setLoadingVisible(show: Boolean) {
        binding.emailInput.isEnabled = !show
        binding.passwordInput.isEnabled = !show
        binding.actionButton.isEnabled = !show
        binding.secondaryButton.isEnabled = !show
        binding.footerText.isEnabled = !show
        binding.submitButton.isEnabled = !show
        binding.headerText.isEnabled = !show
        binding.linkButton.isEnabled = !show
        binding.saveButton.isEnabled = !show
        binding.progressView.visibility = show.booleanToVisibility()
        binding.tertiaryButton.isEnabled = !show
        binding.primaryButton.isEnabled = !show
        binding.cancelButton.isEnabled = !show
    }

    /**
     * Clears the errors that a previous attempt left on both input layouts.
     */
    override fun showLoadingIndicator() {
        binding.emailInput.error = null
        binding.passwordInput.error = null
    }

    override fun showEmailError(message: String) {
        binding.emailInput.error = message
    }

    override fun showEmptyEmailError() {
        // Every error and label text is resolved through TranslationNames and appNavigator instead
        // of Android string resources.
        binding.emailInput.error = appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_email_required))
    }

    override fun showInvalidEmailFormat() {
        binding.emailInput.error = appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_email_invalid))
    }

    override fun showPasswordError(message: String) {
        binding.passwordInput.error = message
    }

    override fun showEmptyPasswordError() {
        binding.passwordInput.error =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_password_required))
    }

    override fun showLoginFailed() {
        val snackbar = Snackbar.make(
            binding.bottomLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_data_toast_title)),
            Snackbar.LENGTH_LONG,
        )
        snackbar.showSnackbar(true)
    }

    override fun showConnectivityError() {
        val snackbar = Snackbar.make(
            binding.bottomLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_connectivity_toast_title)),
            Snackbar.LENGTH_LONG,
        )
        snackbar.showSnackbar(true)
    }

    /**
     * launchWhenResumed postpones the show until the fragment is resumed, so a result that arrives
     * while another sign-in activity is in front is not shown on a stopped fragment.
     */
    override fun showMobileLoginError() {
        lifecycleScope.launchWhenResumed {
            externalMobileLoginDialog?.show(
                requireActivity().supportFragmentManager,
                "externalMobileLoginDialog",
            )
        }
    }

    override fun showUserBlocked() {
        lifecycleScope.launchWhenResumed {
            externalUserBlockedDialog?.show(
                requireActivity().supportFragmentManager,
                "externalUserBlockedDialog",
            )
        }
    }

    override fun showSubscriptionRequired() {
        lifecycleScope.launchWhenResumed {
            userNoActiveSubscriptionDialog?.show(
                requireActivity().supportFragmentManager,
                "userNoActiveSubscriptionDialog",
            )
        }
    }

    override fun showInvalidCredentials() {
        lifecycleScope.launchWhenResumed {
            userIncorrectStatusDialog?.show(
                requireActivity().supportFragmentManager,
                "userIncorrectStatusDialog",
            )
        }
    }

    override fun showMaintenanceError() {
        val snackbar = Snackbar.make(
            binding.bottomLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_maintenance_view_message)),
            Snackbar.LENGTH_LONG,
        )
        snackbar.showSnackbar(true)
    }

    /**
     * A single-space error puts both fields into the error state without repeating the message,
     * which appears only in the snackbar.
     */
    override fun showValidationMessage(message: String) {
        val snackbar = Snackbar.make(binding.bottomLayout, message, Snackbar.LENGTH_LONG)
        snackbar.showSnackbar(true)
        binding.emailInput.error = " "
        binding.passwordInput.error = " "
    }

    /**
     * Each navigate call is guarded by isNavigationEnabled, because calling an action from another
     * destination, for example after an earlier result has already navigated away, makes the
     * NavController throw.
     */
    override fun navigateToSubscription() {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_to_subscription,
                TrialExpiredFragment.newArgs(ErrorMode),
            )
        }
    }

    override fun navigateToHome() {
        if (isNavigationEnabled()) {
            navigateBackOrFinish()
        }
    }

    override fun onAccountLanguageUpdated() {
        shouldFinishActivity = true
    }

    /**
     * If the account language changed during this login, the whole activity is restarted;
     * otherwise the home action is used.
     */
    private fun navigateBackOrFinish() {
        if (shouldFinishActivity) {
            requireActivity().restartAppActivity()
        } else {
            findNavController().navigate(R.id.action_to_home)
        }
    }

    override fun navigateToProfileSelection() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_to_profileSelection)
        }
    }

    /**
     * Drops focus and hides the keyboard before leaving, so neither is carried over to the
     * reset-password screen.
     */
    fun navigateToResetPassword() {
        resetKeyboardFocus()
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_to_resetPassword)
        }
    }

    override fun showMessage(message: String) {
        val snackbar = Snackbar.make(binding.bottomLayout, message, Snackbar.LENGTH_LONG)
        snackbar.showSnackbar(true)
    }

    /**
     * The provider name is resolved through appNavigator.getString and substituted into the
     * formatted failure message, which is then shown as a snackbar.
     */
    override fun navigateToSocialLoginError(providerNameResId: String) {
        val message =
            appNavigator.getFormattedString(
                TranslationNames.getTranslationName(StringKey.error_social_login_failed),
                appNavigator.getString(providerNameResId)
            )
        showMessage(message)
    }

    override fun openUrl(url: String) {
        requireContext().openInBrowser(url)
    }

    fun onAppModeChanged(mode: AppMode) {}

    /**
     * resetKeyboardFocus runs first because it reads binding, which is set to null at the end; the
     * listeners are attached to the activity, so they must be detached here or they would keep
     * firing after the view is gone.
     */
    override fun onDestroyView() {
        resetKeyboardFocus()
        super.onDestroyView()
        requireActivity().detachFocusListener(hideKeyboardListener)
        requireActivity().detachKeyboardListener(keyboardListener)
        _binding = null
    }

    /**
     * After hiding the keyboard, it turns focusability off and back on for both edit fields, which
     * drops any focus they hold while leaving them editable.
     */
    private fun resetKeyboardFocus() {
        hideKeyboardFromFragment()
        binding.emailEdit?.disableFocus()
        binding.passwordEdit?.disableFocus()
        binding.emailEdit?.enableFocus()
        binding.passwordEdit?.enableFocus()
    }

    // Social Logins
    override fun startGoogleSignIn() {
        // A new client is created on each attempt, and the sign-in activity is started only when
        // that client supplies an intent.
        googleSignInClient = SocialLoginHelper.createGoogleSignInClient(requireActivity())
        val signInIntent = googleSignInClient?.signInIntent
        if (signInIntent != null) {
            startActivityForResult(signInIntent, GOOGLE_SIGN_IN)
        }
    }

    override fun startFacebookSignIn() {
        // Requests only the email permission; the result comes back through
        // facebookCallbackManager in onActivityResult, and nothing happens if initFacebookLogin
        // has not run.
        facebookLoginManager?.logIn(this, listOf("email"))
    }

    override fun startLinkedInSignIn() {
        startActivityForResult(Intent(requireActivity(), LinkedinLoginActivity::class.java), LINKEDIN_SIGN_IN)
    }

    /**
     * Once the presenter has the token, it signs the Google client out; the outcome is only
     * logged, in onGoogleSignOutComplete.
     */
    override fun onGoogleLoginSuccess() {
        googleSignInClient?.signOut()?.addOnCompleteListener { onGoogleSignOutComplete(it) }
    }

    override fun onFacebookLoginSuccess() {
        // Logs out of the Facebook SDK session once the presenter has used the token.
        facebookLoginManager?.logOut()
    }


    /**
     * The checks are not exclusive: the Google or LinkedIn branch may run, and the Facebook
     * callback manager is then given the same result in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled Google flow is ignored; any other result code is parsed, and failures
        // surface as an ApiException in handleGoogleSignInResult.
        if (requestCode == GOOGLE_SIGN_IN && resultCode != Activity.RESULT_CANCELED) {
            handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data))
        }

        if (requestCode == LINKEDIN_SIGN_IN) {
            when (resultCode) {
                (Activity.RESULT_OK) -> {
                    handleLinkedinResult(data)
                }

                else -> {
                    // A non-OK LinkedIn result calls loginWithLinkedIn only when the activity set
                    // the isError extra; a plain cancel with no extras reads false and does
                    // nothing.
                    val isError = data?.getBooleanExtra("isError", false) ?: false
                    if (isError) {
                        presenter?.loginWithLinkedIn()
                    }
                }
            }
        }

        facebookCallbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A failed sign-out is logged as an error; success is logged only when the task result is
     * non-null.
     */
    private fun onGoogleSignOutComplete(task: Task<Void>) {
        if (!task.isSuccessful) {
            Logger.error("Google sign out failed: ${task.exception}")
        } else {
            if (task.result != null) {
                Logger.info("Google Sign Out successfully completed")
            }
        }
    }

    /**
     * When the keyboard opens, the view scrolls so the bottom of saveButton is visible, taking 300
     * ms; when it closes, the view scrolls back to the top, taking 400 ms.
     */
    private fun adjustForKeyboard(isKeyboardOpen: Boolean) {
        if (isKeyboardOpen) {
            binding.scrollView?.scrollToViewBottom(binding.saveButton, duration = 300)
        } else {
            binding.scrollView?.scrollToTop(duration = 400)
        }
    }

    /**
     * getResult with ApiException rethrows the task's failure as that type, and the catch turns it
     * into a loginWithGoogle call; a null account or a null id token does nothing.
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            account?.idToken?.let { idToken -> presenter?.onGoogleToken(idToken) }
        } catch (e: ApiException) {
            Logger.error("Google Sign In failed with reason: ${e.localizedMessage}")
            presenter?.loginWithGoogle()
        }
    }

    /**
     * A null intent, a missing code or an empty code all count as failure and lead to
     * loginWithLinkedIn; only a non-empty code reaches onLinkedInCode.
     */
    private fun handleLinkedinResult(intent: Intent?) {
        val code = intent?.getStringExtra("linkedinAuthCode")
        if (code.isNullOrEmpty()) {
            Logger.error("LinkedIn Sign In failed.")
            presenter?.loginWithLinkedIn()
        } else {
            presenter?.onLinkedInCode(code)
        }
    }


    private fun setupClickListeners() = binding.run {
        secondaryButton.setOnClickListener {
            requireContext().openInBrowser("https://www.publisher.example/news/password/forgot")
        }
        saveButton.setOnClickListener { presenter.openHelp() }
        submitButton.setOnClickListener { presenter.openPrivacy() }
        linkButton.setOnClickListener { presenter.openTerms() }

        // Hides the keyboard and clears focus from both fields, then passes the raw text to the
        // presenter, which reports problems through the show error callbacks.
        actionButton.setOnClickListener {
            actionButton.hideKeyboard()
            emailEdit.clearFocus()
            passwordEdit.clearFocus()
            presenter?.loginWithEmail(emailEdit.textString, passwordEdit.textString)
        }

        // Social logins
        tertiaryButton.setOnClickListener { presenter?.checkConnectivityForSignUp() }
        cancelButton.setOnClickListener { presenter?.checkConnectivityForLinkedIn() }
        primaryButton.setOnClickListener { presenter?.checkConnectivityForLogin() }
    }

    private fun applyLocalizedTexts() = binding.run {
        binding.tertiaryButton.setText(appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_social_google)))
        binding.primaryButton.setText(appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_social_facebook)))
        binding.cancelButton.setText(appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_social_linkedin)))
        binding.hintText.setText(appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_or_divider)))
        binding.emailInput.hint = appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_email_textfield_label))
        binding.footerText.setText(appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_register_button_prefix)))
        binding.saveButton.setText(appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_help_button)))
        binding.actionButton.setText(appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_login_button)))
        binding.submitButton.setText(appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_privacy_button)))
        binding.headerText.setText(appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_terms_button_prefix)))
        binding.linkButton.setText(appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_terms_button)))
        binding.passwordInput.hint = appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_password_textfield_label))
        binding.secondaryButton.setText(appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_forgot_password_button)))
        // Empties both fields each time the view is bound.
        binding.emailEdit.setText("")
        binding.passwordEdit.setText("")
    }

    /**
     * The dialog's only button dismisses it; the lambda reads the field when the button is
     * clicked, so it dismisses whichever instance is stored at that moment.
     */
    private fun createUserNoActiveSubscriptionDialog() {
        userNoActiveSubscriptionDialog = AlertDialogFragment.newInstance(
            titleResId =
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_user_no_active_subscription_title)),
            messageResId =
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_user_no_active_subscription_message)),
            negativeResId =
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_user_no_active_subscription_button)),
            negativeAction = { userNoActiveSubscriptionDialog?.dismiss() },
        )
    }

    private fun createExternalMobileLoginDialog() {
        externalMobileLoginDialog = AlertDialogFragment.newInstance(
            titleResId =
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_user_webversion_status_title)),
            messageResId =
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_user_webversion_status_message)),
            negativeResId =
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_user_webversion_status_button)),
            negativeAction = { externalMobileLoginDialog?.dismiss() },
        )
    }

    private fun createExternalUserBlockedDialog() {
        externalUserBlockedDialog = AlertDialogFragment.newInstance(
            titleResId =
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_user_webversion_status_title)),
            messageResId =
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_user_webversion_status_message)),
            negativeResId =
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_user_webversion_status_button)),
            negativeAction = { externalUserBlockedDialog?.dismiss() },
        )
    }

    /**
     * A cancel is ignored, an error is logged and followed by presenter.loginWithFacebook, and a
     * success passes the access token string to presenter.onFacebookToken.
     */
    private fun initFacebookLogin() {
        facebookCallbackManager = CallbackManager.Factory.create()
        facebookLoginManager =
            SocialLoginHelper.createFacebookLoginManager(
                facebookCallbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onCancel() {}
                    override fun onError(error: FacebookException) {
                        Logger.error("Facebook Sign In failed with reason: ${error.localizedMessage}")
                        presenter.loginWithFacebook()
                    }

                    override fun onSuccess(result: LoginResult) {
                        val token: String = result.accessToken.token
                        presenter.onFacebookToken(token)
                    }
                }
            )
    }

    /**
     * True only while the NavController's current destination is this login fragment; a null
     * destination yields false.
     */
    override fun isNavigationEnabled(): Boolean = findNavController().currentDestination?.id == R.id.loginFragment

    private fun createUserIncorrectStatusDialog() {
        userIncorrectStatusDialog = AlertDialogFragment.newInstance(
            titleResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_user_incorrect_status_title)),
            messageResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_user_incorrect_status_message)),
            negativeResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_user_incorrect_status_button)),
            negativeAction = { userIncorrectStatusDialog?.dismiss() },
        )
    }

    private fun setupPasswordField() {
        binding.passwordInput.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.montserrat_light))
        binding.emailEdit.bindKeyboardBackListener()
        // Pressing Done on the password field submits the form just as actionButton does, through
        // PasswordEditorActionListener; both fields also get the keyboard back-key binding.
        binding.passwordEdit.setOnEditorActionListener(
            PasswordEditorActionListener(
                text = binding.passwordEdit,
                fragment = this
            )
        )
        binding.passwordEdit.bindKeyboardBackListener()
    }

    private fun setupKeyboardListeners() {
        // The keyboard listener drives adjustForKeyboard; both listeners are attached to the
        // activity, and the returned handles are kept so onDestroyView can detach them.
        keyboardListener = requireActivity().attachKeyboardListener { isOpen ->
            adjustForKeyboard(isOpen)
        }
        hideKeyboardListener = requireActivity().attachFocusListener()
    }

    /**
     * Runs when the enter animation ends, and shows the snackbar only if the arguments asked for
     * re-authentication.
     */
    private fun showSessionExpiredSnackbar() {
        if (isSessionExpired) {
            val snackbar = Snackbar.make(
                binding.bottomLayout,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_session_expired)),
                Snackbar.LENGTH_LONG
            )
            snackbar.showSnackbar(true)
        }
    }

}
