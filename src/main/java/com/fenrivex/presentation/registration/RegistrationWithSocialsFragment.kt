/*
 * Shows a registration form with email, password, country and terms fields plus Google, Facebook
 * and LinkedIn buttons, and implements RegistrationView for the RegistrationPresenter it creates.
 * Clicks are forwarded to the presenter, which calls back into the show/set methods here to render
 * field errors, snackbars, progress and navigation. Google sign-in and the LinkedinLoginActivity
 * are started for a result with request codes 144 and 155, and Facebook login goes through a
 * CallbackManager; onActivityResult hands tokens or codes back to the presenter. The binding is
 * assigned in onCreateView and the views are wired in onViewBound; the keyboard and focus
 * listeners attached there are detached in onDestroyView.
 */
package com.fenrivex.presentation.registration

import app.logging.Logger
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.navigation.fragment.findNavController
import androidx.transition.Slide
import androidx.transition.TransitionManager
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.core.restartAppActivity
import app.countries.CountryItem
import app.countries.RegistrationView
import app.countries.CountryViewData
import app.countries.RegistrationPresenter
import databinding.MoreInfoMapper
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppMode
import app.util.ErrorMode
import app.util.booleanToVisibility
import app.util.disableFocus
import app.util.enableFocus
import app.util.getColorCompat
import app.util.textString
import app.util.hideKeyboardFromFragment
import app.util.openInBrowser
import app.util.scrollToTop
import app.util.scrollToView
import app.util.setClickableText
import app.util.showSnackbar
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.R
import com.fenrivex.presentation.common.views.GlobalFocusListener
import com.fenrivex.presentation.common.views.KeyboardVisibilityListener
import com.fenrivex.presentation.common.views.attachFocusListener
import com.fenrivex.presentation.common.views.attachKeyboardListener
import com.fenrivex.presentation.common.views.bindKeyboardBackListener
import com.fenrivex.presentation.common.views.detachFocusListener
import com.fenrivex.presentation.common.views.detachKeyboardListener
import com.fenrivex.presentation.social.LinkedinLoginActivity
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import app.social.SocialLoginHelper

class RegistrationWithSocialsFragment :
    BaseAppBarFragment<RegistrationView, RegistrationPresenter>(),
    RegistrationView {

    /**
     * Starts null and is created empty in setupCountryField; showViewData fills it and
     * filterCountries filters it, and both do nothing while it is null.
     */
    private var countryAdapter: ArrayAdapter<CountryItem>? = null

    /**
     * Both lateinit listeners are assigned in setupKeyboardListeners and read in onDestroyView, so
     * that teardown throws UninitializedPropertyAccessException if onViewBound never ran.
     */
    private lateinit var keyboardListener: KeyboardVisibilityListener
    private lateinit var hideKeyboardListener: GlobalFocusListener

    /**
     * Both Facebook objects are replaced on each startFacebookLogin; onActivityResult forwards
     * results to the most recent callback manager.
     */
    private var facebookCallbackManager: CallbackManager? = null
    private var facebookLoginManager: LoginManager? = null
    /**
     * Created by startGoogleLogin and kept so that logoutGoogle can sign out the same client; it
     * stays null until the first Google login.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Assigned in onCreateView and read only through getBinding, which throws if it is still null.
     */
    private var binding: MoreInfoMapper? = null

    /**
     * Set only by onAccountLanguageUpdated and never reset in this class; while true,
     * openMainScreen restarts the app activity instead of navigating.
     */
    private var isPaused = false

    companion object

    /**
     * Built once with the fragment and reused whenever setupAppBar runs, so the app bar's back
     * icon always calls onBackClicked.
     */
    private val onBackClickListener = View.OnClickListener { onBackClicked(it) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = MoreInfoMapper.inflate(inflater, container, false).also { binding = it }.root

    /**
     * The order matters: setupViews runs after applyLocalizedTexts, so setupTermsLinks works on
     * label text that has already been set, and the keyboard listeners are attached last.
     */
    override fun onViewBound(
        view: View,
        savedInstanceState: Bundle?
    ) {
        setupAppBar()
        applyLocalizedTexts()
        setupViews()
        setupKeyboardListeners()
    }

    override fun showTermsError(message: String) {
        getBinding().errorTextView.apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    override fun logoutFacebook() {
        facebookLoginManager?.logOut()
    }

    /**
     * Clears the email and country field errors and hides and empties errorTextView, which
     * showTermsError and showTermsNotAcceptedError fill.
     */
    override fun clearErrors() {
        getBinding().emailHolderView.error = null
        getBinding().countryHolderView.error = null
        getBinding().errorTextView.apply {
            visibility = View.GONE
            text = null
        }
    }

    /**
     * Request code 155 routes the result to the LinkedIn branch of onActivityResult.
     */
    override fun startEmailRegistration() {
        startActivityForResult(
            Intent(requireActivity(), LinkedinLoginActivity::class.java),
            155
        )
    }

    /**
     * A new client is built on every call and stored for logoutGoogle; if signInIntent is null
     * nothing is launched. The result returns to onActivityResult under code 144.
     */
    override fun startGoogleLogin() {
        googleSignInClient = SocialLoginHelper.createGoogleSignInClient(requireActivity())
        googleSignInClient?.signInIntent?.let {
            startActivityForResult(it, 144)
        }
    }

    /**
     * Does nothing unless this fragment is the current destination. After onAccountLanguageUpdated
     * it restarts the activity rather than navigating.
     */
    override fun openMainScreen() {
        if (!isNavigationEnabled()) return
        if (isPaused) {
            requireActivity().restartAppActivity()
        } else {
            findNavController().navigate(R.id.mainComposeScreen)
        }
    }

    override fun showGenericError() {
        Snackbar.make(
                getBinding().snackbarContainer,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_data_toast_title)),
                BaseTransientBottomBar.LENGTH_LONG
        ).showSnackbar(true)
    }

    override fun showEmptyEmailError() {
        getBinding().emailHolderView.error =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_error_field_required))
    }

    /**
     * Focus is cleared even when navigation is skipped because another destination is already
     * current.
     */
    fun navigateAfterSignUp() {
        clearInputFocus()
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_teller_information_to_primer)
        }
    }

    /**
     * beginDelayedTransition records the current layout state, so it must run before the
     * visibility changes below; the four fields then slide from the top over 500 ms as a group,
     * whether they are shown or hidden.
     */
    override fun setRegistrationFieldsVisible(enabled: Boolean) {
        val transition = Slide(Gravity.TOP).apply { duration = 500 }
        transition.addTarget(getBinding().passwordHolderView)
        transition.addTarget(getBinding().countryHolderView)
        transition.addTarget(getBinding().termsAndPolicyView)
        transition.addTarget(getBinding().termsAndPolicyLabelView)

        TransitionManager.beginDelayedTransition(getBinding().contentLayout, transition)
        getBinding().passwordHolderView.visibility = if (enabled) View.VISIBLE else View.GONE
        getBinding().countryHolderView.visibility = if (enabled) View.VISIBLE else View.GONE
        getBinding().termsAndPolicyView.visibility = if (enabled) View.VISIBLE else View.GONE
        getBinding().termsAndPolicyLabelView.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun showCountryError(message: String) {
        getBinding().countryHolderView.error = message
    }

    override fun getCountryName(): String = getBinding().countryView.textString

    /**
     * clear followed by addAll replaces the adapter's items. setText fires the TextWatcher, so the
     * list is also filtered by the default name; for example, a default of "Spain" filters with
     * "Spain", and a null default writes "" and filters with an empty query. setSelection puts the
     * cursor after the last character.
     */
    override fun showViewData(data: CountryViewData) {
        countryAdapter?.run {
            clear()
            addAll(data.items)
        }
        getBinding().countryView.apply {
            setText(data.defaultCountry?.name ?: "")
            setSelection(this.textString.length)
        }
    }

    override fun showSocialRegistrationError(message: String) {
        Snackbar.make(
                getBinding().snackbarContainer,
                message,
                BaseTransientBottomBar.LENGTH_LONG
        ).showSnackbar(true)
    }

    /**
     * The provider argument is resolved through appNavigator.getString and then inserted into the
     * localized failure template before it is shown as a snackbar.
     */
    override fun showSocialLoginFailed(providerNameResId: String) {
        showSocialRegistrationError(
            appNavigator.getFormattedString(
                TranslationNames.getTranslationName(StringKey.error_social_login_failed),
                appNavigator.getString(providerNameResId)
            )
        )
    }

    override fun showEmptyPasswordError() {
        getBinding().passwordHolderView.error =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_error_field_required))
    }

    override fun showErrorMessage(message: String) {
        Snackbar.make(
                getBinding().snackbarContainer,
                message,
                BaseTransientBottomBar.LENGTH_LONG
        ).showSnackbar(true)
    }

    /**
     * Despite the parameter name, this toggles isEnabled on all eight inputs and buttons together,
     * so none of them can be used while the flag is false.
     */
    override fun setInputEnabled(visible: Boolean) {
        getBinding().emailView.isEnabled = visible
        getBinding().passwordView.isEnabled = visible
        getBinding().countryView.isEnabled = visible
        getBinding().termsAndPolicyView.isEnabled = visible
        getBinding().registerButton.isEnabled = visible
        getBinding().googleButton.isEnabled = visible
        getBinding().facebookButton.isEnabled = visible
        getBinding().linkedinButton.isEnabled = visible
    }

    override fun showTermsNotAcceptedError() {
        getBinding().errorTextView.apply {
            text =
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_error_field_required))
            visibility = View.VISIBLE
        }
    }

    override fun showPasswordTooLongError() {
        getBinding().passwordHolderView.error =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_change_password_long_password_message))
    }

    override fun showPasswordTooShortError() {
        getBinding().passwordHolderView.error =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_change_password_short_password_message))
    }

    override fun getEmail(): String = getBinding().emailView.textString

    override fun openUrl(url: String) {
        requireContext().openInBrowser(url)
    }

    /**
     * Does nothing unless startGoogleLogin has created a client in this fragment instance; the
     * outcome is only logged, in onGoogleSignOutComplete.
     */
    override fun logoutGoogle() {
        googleSignInClient
            ?.signOut()
            ?.addOnCompleteListener { onGoogleSignOutComplete(it) }
    }

    override fun showInvalidEmailError() {
        getBinding().emailHolderView.error =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_error_invalid_email))
    }

    override fun showSelectProfile() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_contentStates_to_mainScreen)
        }
    }

    /**
     * The three load-error states share one retry action, presenter.loadCountries, which runs when
     * the user taps retry on the state view.
     */
    override fun showLoadError() {
        getBinding().stateView.showNoData { presenter.loadCountries() }
    }

    override fun showLoadConnectivityError() {
        getBinding().stateView.showNoConnectivity { presenter.loadCountries() }
    }

    override fun showLoadMaintenanceError() {
        getBinding().stateView.showMaintenance { presenter.loadCountries() }
    }

    override fun showMaintenanceError() {
        Snackbar.make(
                getBinding().snackbarContainer,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_maintenance_view_message)),
                BaseTransientBottomBar.LENGTH_LONG
        ).showSnackbar(true)
    }

    override fun showNoConnectionError() {
        Snackbar.make(
                getBinding().snackbarContainer,
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_connectivity_toast_title)),
                BaseTransientBottomBar.LENGTH_LONG
        ).showSnackbar(true)
    }

    /**
     * A fresh callback manager and login manager are built before each login, and only the "email"
     * read permission is requested; the result arrives through onActivityResult.
     */
    override fun startFacebookLogin() {
        setupFacebookLogin()
        facebookLoginManager?.logInWithReadPermissions(
            this,
            listOf("email")
        )
    }

    /**
     * The state view is hidden in both cases, so show=false leaves neither the form nor an error
     * state visible.
     */
    override fun setCountriesLoaded(show: Boolean) {
        getBinding().stateView.visibility = View.GONE
        getBinding().scrollView.visibility = show.booleanToVisibility()
    }

    override fun showProgress(visible: Boolean) {
        if (visible) {
            appBar.showProgress()
        } else {
            appBar.hideProgress()
        }
    }

    override fun openSubscription() {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_teller_information_to_country_selection,
                TrialExpiredFragment.newArgs(ErrorMode)
            )
        }
    }

    /**
     * Sets adjust-resize so that the window shrinks when the keyboard opens, which
     * onKeyboardVisibilityChanged relies on. If the activity or window is null the mode is left
     * unchanged, but true is still returned.
     */
    override fun keepsActivityState(): Boolean {
        this.activity?.window?.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)
        return true
    }

    override fun getPassword(): String = getBinding().passwordView.textString

    override fun showEmailError(message: String) {
        getBinding().emailHolderView.error = message
    }

    override fun showEmptyCountryError() {
        getBinding().countryHolderView.error =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_error_field_required))
    }

    override fun createPresenter(): RegistrationPresenter = RegistrationPresenter()

    private fun setupCountryField() {
        // The adapter starts with an empty mutable list because its items arrive later through
        // showViewData.
        countryAdapter = ArrayAdapter(requireContext(), R.layout.item_dropdown, mutableListOf())
        getBinding().countryView.apply {
            setAdapter(countryAdapter)
            setDropDownBackgroundResource(R.color.yu_secondary)
            // Picking a country clears focus 100 ms later through postHideKeyboard, and tapping
            // the field clears its text (see onCountryFieldClicked).
            setOnItemClickListener { parent, view, pos, id -> onCountrySelected(parent, view, pos, id) }
            setOnClickListener { onCountryFieldClicked(it) }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                // Every text change, including the programmatic ones in showViewData and
                // onCountryFieldClicked, refilters the dropdown.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    filterCountries(s)
                }

                override fun afterTextChanged(s: Editable?) = Unit
            })
            keyboardBackListener = View.OnClickListener { clearInputFocus() }
            // Done clears focus and returns true to consume the action; any other action returns
            // false and keeps the default handling.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    clearInputFocus()
                    true
                } else {
                    false
                }
            }
        }
    }

    private fun setupKeyboardListeners() {
        // The callback receives the open/closed state and passes it to
        // onKeyboardVisibilityChanged.
        keyboardListener = requireActivity().attachKeyboardListener { isKeyboardOpen ->
            onKeyboardVisibilityChanged(isKeyboardOpen)
        }
        hideKeyboardListener = requireActivity().attachFocusListener()
    }

    /**
     * The touch-delegate setup is posted rather than run now; see postTouchDelegateSetup.
     */
    private fun setupInteractions() {
        postTouchDelegateSetup()
        setupTermsLinks()
    }

    private fun setupEmailField() {
        getBinding().emailView.apply {
            setKeyboardBackListener { clearInputFocus() }
            // Same Done handling as the country field: it consumes only IME_ACTION_DONE and clears
            // focus.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    clearInputFocus()
                    true
                } else {
                    false
                }
            }
        }
    }

    private fun setupLearnMoreClick() {
        getBinding().learnMoreView.setOnClickListener { onLearnMoreClicked(it) }
    }

    private fun setupViews() {
        setupLearnMoreClick()
        setupSocialButtons()
        setupEmailField()
        setupPasswordField()
        setupCountryField()
        setupInteractions()
        setupRegisterClick()
        setupSignInClick()
    }

    /**
     * Every label, hint and button text is looked up at runtime through TranslationNames and
     * appNavigator instead of coming from the layout.
     */
    private fun applyLocalizedTexts() {
        getBinding().titleTextView.text = appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_create_account_title))
        getBinding().learnMoreView.text = appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_learn_more))
        getBinding().emailHolderView.hint =  appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_email_placeholder))
        getBinding().passwordHolderView.hint =  appNavigator.getString(TranslationNames.getTranslationName(StringKey.login_password_textfield_label))
        getBinding().countryHolderView.hint =  appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_country_placeholder))
        getBinding().termsAndPolicyLabelView.text =  appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_terms_and_policy_checkbox_title))
        getBinding().registerButton.text =  appNavigator.getString(TranslationNames.getTranslationName(StringKey.registration_register_button))
        getBinding().orDividerView.text =  appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_or_divider))
        getBinding().googleButton.text =  appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_sign_up_with_google))
        getBinding().facebookButton.text =  appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_sign_up_with_facebook))
        getBinding().linkedinButton.text =  appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_sign_up_with_linkedin))
        getBinding().loginPrefixView.text =  appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_login_button_prefix))
        getBinding().loginButton.text =  appNavigator.getString(TranslationNames.getTranslationName(StringKey.register_login_button))
    }

    /**
     * The password field clears focus when the keyboard's back is pressed, like the email field,
     * and also calls bindKeyboardBackListener.
     */
    private fun setupPasswordField() {
        getBinding().passwordHolderView.apply {
            typeface = ResourcesCompat.getFont(requireContext(), R.font.nunito_regular)
        }
        getBinding().passwordView.apply {
            setKeyboardBackListener { clearInputFocus() }
            bindKeyboardBackListener()
        }
    }

    private fun setupRegisterClick() {
        getBinding().registerButton.setOnClickListener { onRegisterClicked(it) }
    }

    private fun setupSignInClick() {
        getBinding().loginButton.setOnClickListener { onSignInClicked(it) }
    }

    /**
     * The app bar does not collapse with scrolling, is tinted black, hides its footer and routes
     * its navigation icon to onBackClickListener; the bottom bar is hidden for this screen.
     */
    private fun setupAppBar() {
        appBar.configureCollapsing(rootView, ScrollMode.NONE) {
            initialize()
            backgroundTintList = ColorStateList.valueOf(
                requireContext().getColorCompat(R.color.black)
            )
            hideFooter()
            setNavigationIcon2(onClick = onBackClickListener)
            setScrollFlags(false)
        }
        bottomBar.hide()
    }

    private fun setupSocialButtons() {
        getBinding().googleButton.setOnClickListener { onGoogleClicked(it) }
        getBinding().linkedinButton.setOnClickListener { onLinkedinClicked(it) }
        getBinding().facebookButton.setOnClickListener { onFacebookClicked(it) }
    }

    /**
     * Both calls target the same label, which at that point already holds the translated
     * terms-and-policy text: the terms link opens the help page and the privacy link opens the
     * privacy page. The separate learnMoreView opens the terms page.
     */
    private fun setupTermsLinks() {
        getBinding().termsAndPolicyLabelView.setClickableText(
            clickableText =  appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.register_terms_of_service_link)
            ),
            clickableTextColor = ContextCompat.getColor(
                requireContext(),
                R.color.yu_primary
            ),
            clickListener = { presenter.openHelpPage() }
        )
        getBinding().termsAndPolicyLabelView.setClickableText(
            clickableText =  appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.register_privacy_policy_link)
            ),
            clickableTextColor = ContextCompat.getColor(
                requireContext(),
                R.color.yu_primary
            ),
            clickListener = { presenter.openPrivacyPage() }
        )
    }

    private fun setupFacebookLogin() {
        val callbackManager = CallbackManager.Factory.create()
        facebookCallbackManager = callbackManager

        facebookLoginManager = SocialLoginHelper.createFacebookLoginManager(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                // The access token string goes straight to the presenter. Cancel is ignored, and
                // an error is logged and passed to presenter.onFacebookSelected.
                override fun onSuccess(result: LoginResult) {
                    presenter.onFacebookToken(result.accessToken.token)
                }

                override fun onCancel() = Unit

                override fun onError(error: FacebookException) {
                    Logger.error("Facebook Sign Up failed with reason: ${error.localizedMessage}")
                    presenter.onFacebookSelected()
                }
            }
        )
    }

    private fun onGoogleClicked(view: View) = presenter.onGoogleClicked()

    /**
     * The LinkedIn button goes through the presenter's email-registration path, which ends in
     * startEmailRegistration and therefore launches LinkedinLoginActivity.
     */
    private fun onLinkedinClicked(view: View) = presenter.onEmailRegisterClicked()

    private fun onFacebookClicked(view: View) = presenter.onFacebookClicked()

    private fun onRegisterClicked(view: View) = presenter.onRegisterClicked()

    /**
     * The sign-in button takes the same navigation action as navigateAfterSignUp, without a
     * presenter call.
     */
    private fun onSignInClicked(view: View) = navigateAfterSignUp()

    private fun onLearnMoreClicked(view: View) = presenter.openTermsPage()

    /**
     * The keyboard is hidden first. navigateUp runs only when presenter.onBackPressed returns
     * false, so the presenter can consume the back press.
     */
    private fun onBackClicked(view: View) {
        hideKeyboardFromFragment()
        if (!presenter.onBackPressed()) {
            findNavController().navigateUp()
        }
    }

    /**
     * Every field has disableFocus called before any field has enableFocus called, so none of the
     * three can take focus while the others are being reset; afterwards all three can be focused
     * again.
     */
    private fun clearInputFocus() {
        hideKeyboardFromFragment()
        getBinding().emailView?.disableFocus()
        getBinding().passwordView?.disableFocus()
        getBinding().countryView?.disableFocus()
        getBinding().emailView?.enableFocus()
        getBinding().passwordView?.enableFocus()
        getBinding().countryView?.enableFocus()
    }

    private fun onKeyboardVisibilityChanged(isOpen: Boolean) {
        // The 300 ms scroll gives the resized window time to settle. The resize
        // comes from SOFT_INPUT_ADJUST_RESIZE, which keepsActivityState sets.
        if (isOpen) {
            getBinding().scrollView.scrollToView(
                targetView = getBinding().titleTextView,
                duration = 300L
            )
        } else {
            // Scrolls back to the top over 400 ms once the keyboard closes.
            getBinding().scrollView.scrollToTop(400)
        }
    }

    /**
     * A failed task logs its exception. A successful task logs success only when result is
     * non-null.
     */
    private fun onGoogleSignOutComplete(task: Task<Void>) {
        if (!task.isSuccessful) {
            Logger.error("Google sign out failed: ${task.exception}")
        } else {
            task.result?.let { Logger.info("Google Sign Out successfully completed") }
        }
    }

    /**
     * Only an AutoCompleteTextView is cleared; setText(null) also triggers the TextWatcher, which
     * filters with an empty query.
     */
    private fun onCountryFieldClicked(view: View) {
        if (view is AutoCompleteTextView) {
            view.setText(null)
            getBinding().countryView.cancelPendingShow()
        }
    }

    private fun onCountrySelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) = postHideKeyboard()

    /**
     * Runs clearInputFocus 100 ms later on the country view's message queue rather than inside the
     * item-click callback.
     */
    private fun postHideKeyboard() {
        getBinding().countryView.postDelayed({
            clearInputFocus()
        }, 100)
    }

    /**
     * Posting to formContainer runs after the current layout pass, so getHitRect in
     * expandCheckboxTouchArea reads the checkbox's laid-out bounds.
     */
    private fun postTouchDelegateSetup() {
        getBinding().formContainer.post {
            expandCheckboxTouchArea()
        }
    }

    // Enlarges the tappable area of the terms checkbox by a dimension on each side
    private fun expandCheckboxTouchArea() {
        // Returns early when the view is not a MaterialCheckBox.
        if (getBinding().termsAndPolicyView !is MaterialCheckBox) return
        val rect = Rect()
        // getHitRect gives bounds in the parent's coordinates, which is what a TouchDelegate set
        // on that parent expects.
        getBinding().termsAndPolicyView.getHitRect(rect)
        // getDimension returns pixels as a float, and toInt drops the fraction. For example, a hit
        // rect of (10, 20, 58, 68) with a padding of 12 becomes (-2, 8, 70, 80).
        val expandSize = requireContext().resources.getDimension(R.dimen.checkbox_touch_padding).toInt()
        rect.right += expandSize
        rect.bottom += expandSize
        rect.left -= expandSize
        rect.top -= expandSize
        (getBinding().termsAndPolicyView.parent as? View)?.touchDelegate =
            TouchDelegate(rect, getBinding().termsAndPolicyView)
    }

    /**
     * The adapter's filter runs asynchronously on the query string; nothing happens before
     * setupCountryField has created the adapter.
     */
    private fun filterCountries(query: CharSequence?) {
        countryAdapter?.filter?.filter(query.toString())
    }

    /**
     * openMainScreen, navigateAfterSignUp, showSelectProfile and openSubscription check this
     * before navigating, so their navigate calls are skipped once another destination is current.
     * onBackClicked does not check it.
     */
    override fun isNavigationEnabled(): Boolean {
        return findNavController().currentDestination?.id ==
            R.id.registrationWithSocialsFragment
    }

    /**
     * Throws NullPointerException if called before onCreateView has assigned binding.
     */
    private fun getBinding(): MoreInfoMapper = binding!!

    /**
     * Focus, the pending dropdown show and running transitions are handled before
     * super.onDestroyView, while the binding's views are still in use. The listeners are detached
     * from the activity afterwards.
     */
    override fun onDestroyView() {
        clearInputFocus()
        getBinding().countryView.cancelPendingShow()
        TransitionManager.endTransitions(getBinding().contentLayout)
        super.onDestroyView()
        requireActivity().detachFocusListener(hideKeyboardListener)
        requireActivity().detachKeyboardListener(keyboardListener)
    }

    /**
     * Focus is cleared after the state has been saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        clearInputFocus()
    }

    /**
     * Code 144 is handled only when the result is not RESULT_CANCELED. Code 155 with RESULT_OK
     * reads the LinkedIn code; any other result code reports an error only if the "isError" extra
     * is true, so a plain cancel does nothing. Every result, whatever its code, is also passed to
     * the Facebook callback manager if startFacebookLogin has created one.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 144 && resultCode != Activity.RESULT_CANCELED) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
        if (requestCode == 155) {
            if (resultCode == Activity.RESULT_OK) {
                handleLinkedinResult(data)
            } else if (data?.getBooleanExtra("isError", false) == true) {
                presenter?.onLinkedInSelected()
            }
        }

        facebookCallbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * getResult throws ApiException when sign-in failed, which is logged and reported through
     * onGoogleSelected. A null account or null idToken reaches neither presenter method.
     */
    private fun handleGoogleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            val account = task.getResult(com.google.android.gms.common.api.ApiException::class.java)
            account?.idToken?.let { presenter?.onGoogleToken(it) }
        } catch (e: com.google.android.gms.common.api.ApiException) {
            Logger.error("Google Sign Up failed with reason: ${e.localizedMessage}")
            presenter?.onGoogleSelected()
        }
    }

    /**
     * A null intent, a missing extra and an empty string all take the error branch.
     */
    private fun handleLinkedinResult(data: Intent?) {
        val code = data?.getStringExtra("linkedinAuthCode")
        if (!code.isNullOrEmpty()) {
            presenter?.onLinkedInCode(code)
        } else {
            Logger.error("LinkedIn Sign Up failed.")
            presenter?.onLinkedInSelected()
        }
    }

    override fun isTermsAccepted(): Boolean = getBinding().termsAndPolicyView.isChecked

    /**
     * Sets the flag that makes openMainScreen restart the activity.
     */
    override fun onAccountLanguageUpdated() {
        isPaused = true
    }

    override fun showPasswordError(message: String) {
        getBinding().passwordHolderView.error = message
    }

    /**
     * Delegates to the presenter and returns false when the presenter is null.
     */
    override fun onBackPressed(): Boolean {
        return presenter?.onBackPressed() ?: false
    }
}
