/*
 * Runs a registration screen: two-step email sign-up, sign-in with a social provider token,
 * loading the country list, and choosing where to go after the account is created. The presenter
 * keeps three Rx subscriptions, two flags (emailFlowStarted, inProgress) and one InputValidator,
 * and the view callbacks read and change them. The first register click checks only the email and
 * shows the other fields. A later click checks every field and submits. Email submission, social
 * login and user refresh all lead to onRegistrationSuccess. It starts sync and then opens the
 * subscription screen, the main screen, profile selection, or the default profile. Errors are
 * matched by their type to a view message, and onStart also calls the success path when the
 * trial-eligibility check emits true.
 */
package app.countries

import app.base.BasePresenter
import app.connectivity.ConnectivityMonitor
import app.core.AppSyncManager
import app.dto.SocialProvider
import app.dto.providerNameKey
import app.error.toError
import app.interactor.ConfigLoader
import app.interactor.CountryFinder
import app.interactor.CountryListLoader
import app.interactor.RegisterInteractor
import app.interactor.TrialEligibilityChecker
import app.interactor.UserRefresher
import app.lifecycle.LifecycleChecker
import app.social.SocialLoginInteractor
import app.logging.Logger
import app.profile2.ProfileSwitcher
import app.search.viewmodel.SearchViewModel
import app.tracking.newsServiceUrl
import app.tracking.privacyUrl
import app.tracking.termsOfServiceUrl
import app.util.AppResources
import app.validation.InputValidator
import app.validation.ValidationError
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import account.remote.UserRepository
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ApiMessageListError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Country
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.emptyCountry
import com.fenrivex.model.common.data.hasMoreThanOneProfile
import com.fenrivex.model.common.data.shouldSubscribeAfterRegistration
import com.fenrivex.presentation.common.validation.ValidationException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

/**
 * Each dependency defaults to the matching AppContainer.instance member, so passing an argument
 * replaces only that one.
 */
open class RegistrationPresenter constructor(
    private val registerInteractor: RegisterInteractor = AppContainer.instance.registerInteractor,
    private val hasLoggedInUserInteractor: TrialEligibilityChecker = AppContainer.instance.hasLoggedInUserInteractor,
    private val loggedInUserInteractor: UserRefresher = AppContainer.instance.loggedInUserInteractor,
    private val socialLoginInteractor: SocialLoginInteractor = AppContainer.instance.socialLoginInteractor,
    private val getCountriesFromNetworkInteractor: CountryListLoader = AppContainer.instance.getCountriesFromNetworkInteractor,
    private val findCountryInCacheInteractor: CountryFinder = AppContainer.instance.findCountryInCacheInteractor,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val appSyncManager: AppSyncManager = AppContainer.instance.appSyncManager,
    private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
    private val selectProfileInteractor: ProfileSwitcher = AppContainer.instance.selectProfileInteractor,
    private val resources: AppResources = AppContainer.instance.resources,
    private val analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader =
        AppContainer.instance.moveToForegroundInteractor
) :
    BasePresenter<RegistrationView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor),
    ScreenTrackable {

    override val screen: ScreenName = ScreenName.RegistrationScreen

    // Email submission, social login and the user refresh that follows it all share this field.
    // onBackPressed disposes whichever of them was assigned last.
    private var registrationSubscription: Disposable? = null
    private var countriesSubscription: Disposable? = null
    private var loggedInSubscription: Disposable? = null
    // Set to true once the email passes validation. Nothing in this class sets it back to false,
    // so every later register click runs the full-form path.
    private var emailFlowStarted: Boolean = false
    // Mirrors the progress state so that attachView and the country-load callbacks can restore it
    // after they change the progress indicator.
    private var inProgress: Boolean = false
    private val registrationForm = InputValidator()

    public override fun attachView(view: RegistrationView) {
        super.attachView(view)
        // A newly attached view starts from the current inProgress value, so a request that is
        // still running keeps its inputs disabled.
        setProgressVisible(inProgress)
        loadCountries()
    }

    // The body is empty, so the base class detachView is not called from here.
    public override fun detachView() {}

    private fun selectDefaultProfile(defaultProfile: Profile) {
        // The callbacks below use this local non-null view, so they act on the view that was
        // attached when the switch started.
        val view = view ?: return
        val selectProfileCompletable = selectProfileInteractor.switchProfile(defaultProfile, view).observeOn(AndroidSchedulers.mainThread())

        selectProfileCompletable.subscribe(
            {
                view?.openMainScreen()
            },
            {
                // If the default profile cannot be selected, the user goes to the profile picker
                // to choose one by hand.
                Logger.error("Select default user's profile failed with a reason: ${it.localizedMessage}. Navigating to Select Profile screen.")
                view?.showSelectProfile()
            }
        ).addTo(disposables)
    }

    fun onEmailRegisterClicked() {
        // All three sign-up buttons check connectivity before they start their flow, and show the
        // no-connection error otherwise.
        if (connectivityChecker.isValidated()) {
            view?.startEmailRegistration()
        } else {
            view?.showNoConnectionError()
        }
    }

    fun onFacebookClicked() {
        if (connectivityChecker.isValidated()) {
            view?.startFacebookLogin()
        } else {
            view?.showNoConnectionError()
        }
    }

    fun onGoogleClicked() {
        if (connectivityChecker.isValidated()) {
            view?.startGoogleLogin()
        } else {
            view?.showNoConnectionError()
        }
    }

    fun openHelpPage() {
        view?.openUrl(
            resources.getVersionName().termsOfServiceUrl()
        )
    }

    fun openPrivacyPage() {
        view?.openUrl(
            resources.getVersionName().privacyUrl()
        )
    }

    fun openTermsPage() {
        view?.openUrl(resources.getVersionName().newsServiceUrl())
    }

    // Facebook and Google pass a token and LinkedIn passes an authorization code, and all three go
    // in as the token argument.
    fun onFacebookToken(token: String) = loginWithSocialProvider(token, SocialProvider.FACEBOOK)

    fun onGoogleToken(token: String) = loginWithSocialProvider(token, SocialProvider.GOOGLE)

    fun onLinkedInCode(code: String) = loginWithSocialProvider(code, SocialProvider.LINKEDIN)

    // These handlers only show the social-login-failed message, with the provider's name key as
    // its argument.
    fun onFacebookSelected() = view?.showSocialLoginFailed(SocialProvider.FACEBOOK.providerNameKey.value)

    fun onGoogleSelected() = view?.showSocialLoginFailed(SocialProvider.GOOGLE.providerNameKey.value)

    fun onLinkedInSelected() = view?.showSocialLoginFailed(SocialProvider.LINKEDIN.providerNameKey.value)

    fun onRegisterClicked() {
        val view = view ?: return
        val email = view.getEmail()

        // The first click checks only the email and shows the other fields. Later clicks read the
        // password, country and terms from the view and submit.
        if (!emailFlowStarted) {
            registerWithEmail(email = email)
        } else {
            registerUserWithCountryName(
                email = email,
                password = view.getPassword(),
                countryName = view.getCountryName(),
                termsAccepted = view.isTermsAccepted()
            )
        }
    }

    private fun registerWithEmail(email: String) {
        try {
            view?.clearErrors()
            registrationForm.validateEmail(email)
            view?.setRegistrationFieldsVisible(true)
            emailFlowStarted = true
        } catch (err: ValidationException) {
            showValidationError(err)
        }
    }

    private fun registerUserWithCountryName(
        email: String,
        password: String,
        countryName: String,
        termsAccepted: Boolean
    ) {
        // A country name that is not in the cache becomes emptyCountry() rather than null, so
        // registerUser always gets a Country and validateCountry decides whether it is acceptable.
        val countryRequest = findCountryInCacheInteractor.findCountryByName(countryName) ?: emptyCountry()
        registerUser(email, password, countryRequest, termsAccepted)
    }

    private fun registerUser(
        email: String,
        password: String,
        country: Country,
        termsAccepted: Boolean
    ) {
        // The checks run in the order email, password, country, terms, and the first failure
        // throws. With an empty email and unchecked terms, only the empty-email error is shown.
        // Progress turns on only after all four checks pass.
        try {
            this.view?.clearErrors()

            registrationForm.validateEmail(email)
            registrationForm.validateNewPassword(newPassword = password)
            registrationForm.validateCountry(country)
            registrationForm.validateTerms(termsIsAccepted = termsAccepted)

            setInProgressState(true)
            // Only the country's ISO code is sent, not the whole Country.
            submitRegistration(email, password, country.iso, termsAccepted)
        } catch (err: ValidationException) {
            showValidationError(err)
        }
    }

    private fun loginWithSocialProvider(token: String, socialProvider: SocialProvider) {
        // Progress stays on after the login call succeeds and is cleared only when the user
        // refresh that follows finishes or fails.
        setInProgressState(true)
        registrationSubscription = socialLoginInteractor.login(
            token = token,
            provider = socialProvider
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // The view logs out of the provider session after both success and failure.
                    onSocialProviderSelected(
                        socialProvider
                    )
                    // Login success alone does not end registration: the user is refreshed first,
                    // and routing happens only after that.
                    startObservingLoggedInUser()
                },
                { error ->
                    onSocialProviderSelected(
                        socialProvider
                    )
                    onSocialFailure(error.toError(), socialProvider)
                    // On failure nothing else runs, so progress must be turned off here or the
                    // inputs stay disabled.
                    setInProgressState(false)
                }
            ).addTo(disposables)
    }

    // The view is updated before the flag, and both always change together.
    private fun setInProgressState(progress: Boolean) {
        setProgressVisible(progress)
        inProgress = progress
    }

    private fun startObservingLoggedInUser() {
        // This reuses registrationSubscription, so a back press during the refresh cancels it in
        // the same way as the login call.
        registrationSubscription = loggedInUserInteractor.refreshUser()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onRegistrationSuccess() },
                { onRegistrationFailure(it.toError()) }
            ).addTo(disposables)
    }

    // Only Facebook and Google have a view logout. LinkedIn and any other provider fall to the
    // empty branch.
    private fun onSocialProviderSelected(provider: SocialProvider) = when (provider) {
        SocialProvider.FACEBOOK -> view?.logoutFacebook()
        SocialProvider.GOOGLE -> view?.logoutGoogle()
        else -> {}
    }


    private fun submitRegistration(
        email: String,
        password: String,
        countryIso: String,
        agreesToTermsAndPrivacyPolicy: Boolean
    ) {
        val view = view ?: return

        // The register interactor also receives the view.
        registrationSubscription = registerInteractor.register(
            email,
            password,
            countryIso,
            agreesToTermsAndPrivacyPolicy,
            view
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onRegistrationSuccess() },
                { error -> onRegistrationFailure(error.toError()) }
            ).addTo(disposables)
    }

    override fun onStop() {
        super.onStop()
        // Only the trial-eligibility subscription ends at stop, because onStart makes a new one
        // each time. The other subscriptions end only when disposables is cleared.
        loggedInSubscription?.dispose()
    }

    override fun onActionRequired(actionRequired: String) {
        // A required action is cleared and nothing else is done with it.
        viewDataRepository.clearRequiredAction()
    }

    // Cancels a running registration; returns true if there was one to cancel.
    fun onBackPressed(): Boolean {
        // Returns true to consume the back press. During a submission it cancels the request and
        // re-enables the inputs instead of leaving the screen.
        if (inProgress) {
            registrationSubscription?.dispose()
            setInProgressState(false)
            return true
        }
        return false
    }

    fun loadCountries() {
        // Any earlier request is disposed first, so a repeat call such as another attachView
        // leaves only one load running.
        countriesSubscription?.dispose()
        // Progress is shown here no matter what inProgress is. Both result handlers set it back to
        // inProgress.
        view?.showProgress(true)

        countriesSubscription = getCountriesFromNetworkInteractor.getCountries()
            .map { it.toCountryViewData() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onCountryViewDataResult(it)
                },
                { error ->
                    view?.setCountriesLoaded(false)
                    // Errors from loading countries go through onRegistrationErrorResult, which
                    // uses the load-specific messages.
                    onRegistrationErrorResult(error.toError())
                }
            ).addTo(disposables)
    }

    private fun onRegistrationFailure(error: Error) {
        Logger.error("Registration failed with: $error")
        // ConnectivityError maps to no connection, ApiMessageListError to per-field errors,
        // ApiMessageError to maintenance or generic, and anything else to generic. Progress is
        // cleared in every case.
        when (error) {
            is ConnectivityError -> view?.showNoConnectionError()
            is ApiMessageListError -> showFieldErrors(error)
            is ApiMessageError -> showRegistrationApiError(error)
            else -> view?.showGenericError()
        }

        setInProgressState(false)
    }

    private fun onRegistrationSuccess() {
        setInProgressState(false)

        // Sync starts before any routing, whether or not the user must subscribe.
        appSyncManager.startSynchronization(true)

        val user = userRepository.user

        // The subscription check comes before profile routing. A user who must subscribe goes to
        // the subscription screen even if a profile is already selected.
        val shouldSubscribe = user.shouldSubscribeAfterRegistration(
            userRepository.config
        )

        if (shouldSubscribe) {
            view?.openSubscription()
        } else {
            if (userRepository.hasSelectedProfile()) {
                view?.openMainScreen()
            } else {
                // Only reached when no profile is selected yet.
                routeAfterLogin(user)
            }
        }

    }

    private fun routeAfterLogin(user: User) {
        // With several profiles the user picks one. With one profile, the repository's default
        // profile is selected without asking.
        if (user.hasMoreThanOneProfile()) {
            view?.showSelectProfile()
        } else {
            selectDefaultProfile(userRepository.defaultProfile)
        }
    }

    private fun showFieldErrors(errors: ApiMessageListError) {
        // Each non-empty email, password or country message is shown at its field. isViewRefreshed
        // is true if at least one was shown. For example, a non-empty email message with a null
        // password message gives true.
        val isViewRefreshed = listOf(
            errors.email()?.takeIf { it.isNotEmpty() }?.also {
                view?.showEmailError(it)
            }, errors.password()?.takeIf { it.isNotEmpty() }?.also {
                view?.showPasswordError(it)
            }, errors.country()?.takeIf { it.isNotEmpty() }?.also {
                view?.showCountryError(it)
            }
        ).any { it != null }

        // A terms error alone does not count as a shown field error
        errors.terms()?.takeIf { it.isNotEmpty() }?.also {
            view?.showTermsError(it)
        }

        // The general message is shown when the list of errors is empty or when none of the three
        // fields got a message. A response with only a terms error shows the terms error and this
        // message too.
        if (errors.errors.isEmpty() || !isViewRefreshed) {
            view?.showErrorMessage(errors.message)
        }
    }

    private fun showValidationError(err: ValidationException) {
        // Any ValidationError not listed here falls back to the generic error.
        when (err.error) {
            ValidationError.EMPTY_EMAIL -> view?.showEmptyEmailError()
            ValidationError.EMPTY_NEW_PASSWORD -> view?.showEmptyPasswordError()
            ValidationError.NEW_PASSWORD_LENGTH_TOO_SHORT -> view?.showPasswordTooShortError()
            ValidationError.NEW_PASSWORD_LENGTH_TOO_LONG -> view?.showPasswordTooLongError()
            ValidationError.EMPTY_COUNTRY -> view?.showEmptyCountryError()
            ValidationError.INVALID_EMAIL_FORMAT -> view?.showInvalidEmailError()
            ValidationError.TERMS_NOT_ACCEPTED -> view?.showTermsNotAcceptedError()
            else -> view?.showGenericError()
        }
    }

    private fun onSocialFailure(
        error: Error,
        socialProvider: SocialProvider
    ) {
        Logger.error("Registration with ${socialProvider.value} is failed with error: $error")
        when {
            // Only an API error with the registration-validation code shows the server's own
            // message. Every other failure shows the provider-specific login-failed text.
            error is ApiMessageError && error.code == ErrorCode.USER_REGISTER_VALIDATION_ERROR.value -> {
                view?.showSocialRegistrationError(error.message)
            }
            else -> view?.showSocialLoginFailed(socialProvider.providerNameKey.value)
        }
    }

    private fun setProgressVisible(value: Boolean) {
        // While progress is visible the inputs are disabled, and they are enabled again when it
        // hides.
        Logger.debug("progress: $value, enable view: ${!value}")
        view?.showProgress(value)
        view?.setInputEnabled(!value)
    }

    private fun onRegistrationErrorResult(error: Error) {
        when (error) {
            is ApiMessageError -> showApiMessageError(error)
            is ConnectivityError -> view?.showLoadConnectivityError()
            else -> view?.showLoadError()
        }
        // Brings the progress indicator back to the registration state that loadCountries had
        // overridden.
        view?.showProgress(inProgress)
    }

    private fun onCountryViewDataResult(it: CountryViewData) {
        view?.showProgress(inProgress)
        view?.showViewData(it)
        view?.setCountriesLoaded(true)
        // New view data may reset the form, so the extra fields are shown again if the email step
        // has already passed.
        view?.setRegistrationFieldsVisible(emailFlowStarted)
    }

    private fun showApiMessageError(error: ApiMessageError) {
        // The maintenance code gets its own load message. Every other API code gets the plain load
        // error.
        if (error.code == ErrorCode.SERVER_IS_ON_MAINTENANCE.value) {
            view?.showLoadMaintenanceError()
        } else {
            view?.showLoadError()
        }
    }

    private fun showRegistrationApiError(error: ApiMessageError) {
        // This is the registration counterpart of showApiMessageError, using the registration-side
        // maintenance and generic messages.
        if (error.code == ErrorCode.SERVER_IS_ON_MAINTENANCE.value) {
            view?.showMaintenanceError()
        } else {
            view?.showGenericError()
        }
    }

    // Screen analytics for this presenter go to the injected analytics handler.
    override val handler: ScreenHandler = analytics

    override fun onStart() {
        super.onStart()

        // A true result is handled exactly like a finished registration and runs the full routing.
        // A false result does nothing.
        loggedInSubscription = hasLoggedInUserInteractor.getTrialEligibility()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it) {
                        onRegistrationSuccess()
                    }
                }
            ).addTo(disposables)
    }
}
