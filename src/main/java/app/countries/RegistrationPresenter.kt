package app.countries

import app.base.BasePresenter
import app.connectivity.ConnectivityMonitor
import app.core.AppSyncManager
import app.dto.SocialProvider
import app.dto.getProviderNameKey
import app.error.asError
import app.interactor.ConfigLoader
import app.interactor.CountryFinder
import app.interactor.CountryListLoader
import app.interactor.RegisterInteractor
import app.interactor.TrialEligibilityChecker
import app.interactor.UserRefresher
import app.lifecycle.LifecycleChecker
import app.login.SocialLoginInteractor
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

open class RegistrationPresenter constructor(
    private val registerInteractor: RegisterInteractor = AppContainer.get().registerInteractor(),
    private val hasLoggedInUserInteractor: TrialEligibilityChecker = AppContainer.get().trialEligibilityChecker(),
    private val loggedInUserInteractor: UserRefresher = AppContainer.get().userRefresher(),
    private val socialLoginInteractor: SocialLoginInteractor = AppContainer.get().socialLoginInteractor(),
    private val getCountriesFromNetworkInteractor: CountryListLoader = AppContainer.get().countryListLoader(),
    private val findCountryInCacheInteractor: CountryFinder = AppContainer.get().countryFinder(),
    private val userRepository: UserRepository = AppContainer.get().userRepository(),
    private val appSyncManager: AppSyncManager = AppContainer.get().appSyncManager(),
    private val connectivityChecker: ConnectivityMonitor = AppContainer.get().connectivityMonitor(),
    private val selectProfileInteractor: ProfileSwitcher = AppContainer.get().selectProfileInteractor(),
    private val resources: AppResources = AppContainer.get().appResources(),
    private val analytics: ScreenHandler = AppContainer.get().analyticsScreenHandler(),
    viewDataRepository: SearchViewModel = AppContainer.get().searchViewModel(),
    lifecycleChecker: LifecycleChecker = AppContainer.get().lifecycleChecker(),
    moveToForegroundInteractor: ConfigLoader =
        AppContainer.get().configLoader()
) :
    BasePresenter<RegistrationView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor),
    ScreenTrackable {

    override val screenName: ScreenName = ScreenName.RegistrationScreen

    private var registrationSubscription: Disposable? = null
    private var countriesSubscription: Disposable? = null
    private var loggedInSubscription: Disposable? = null
    private var emailFlowStarted: Boolean = false
    private var inProgress: Boolean = false
    private val registrationForm = InputValidator()

    public override fun onViewAttached(view: RegistrationView) {
        super.onViewAttached(view)
        // This restores the progress and input state for a view attached while a request is still
        // running.
        setProgressVisible(inProgress)
        loadCountries()
    }

    public override fun onViewDetached() {}

    private fun selectDefaultProfile(defaultProfile: Profile) {
        val view = viewOrNull ?: return
        // Completion opens the main screen. A failed switch falls back to the profile selection
        // screen rather than leaving the user stuck.
        val selectProfileCompletable = selectProfileInteractor.switchProfile(defaultProfile, view).observeOn(AndroidSchedulers.mainThread())

        selectProfileCompletable.subscribe(
            {
                viewOrNull?.openMainScreen()
            },
            {
                Logger.error("Select default user's profile failed with a reason: ${it.localizedMessage}. Navigating to Select Profile screen.")
                viewOrNull?.showSelectProfile()
            }
        ).addTo(disposables)
    }

    fun onEmailRegisterClicked() {
        // Without a validated connection the flow is never started and only the connection error
        // is shown.
        if (connectivityChecker.isValidated()) {
            viewOrNull?.startEmailRegistration()
        } else {
            viewOrNull?.showNoConnectionError()
        }
    }

    fun onFacebookClicked() {
        if (connectivityChecker.isValidated()) {
            viewOrNull?.startFacebookLogin()
        } else {
            viewOrNull?.showNoConnectionError()
        }
    }

    fun onGoogleClicked() {
        if (connectivityChecker.isValidated()) {
            viewOrNull?.startGoogleLogin()
        } else {
            viewOrNull?.showNoConnectionError()
        }
    }

    fun openHelpPage() {
        viewOrNull?.openUrl(
            termsOfServiceUrl(
                resources.getVersionName()
            )
        )
    }

    fun openPrivacyPage() {
        viewOrNull?.openUrl(
            privacyUrl(
                resources.getVersionName()
            )
        )
    }

    fun openTermsPage() {
        viewOrNull?.openUrl(newsServiceUrl(resources.getVersionName()))
    }

    fun onFacebookToken(token: String) = loginWithSocialProvider(token, SocialProvider.FACEBOOK)

    fun onGoogleToken(token: String) = loginWithSocialProvider(token, SocialProvider.GOOGLE)

    // LinkedIn supplies a code instead of a token, but it takes the same path as the other
    // providers.
    fun onLinkedInCode(code: String) = loginWithSocialProvider(code, SocialProvider.LINKEDIN)

    fun onFacebookSelected() = viewOrNull?.showSocialLoginFailed(getProviderNameKey(SocialProvider.FACEBOOK).asString())

    fun onGoogleSelected() = viewOrNull?.showSocialLoginFailed(getProviderNameKey(SocialProvider.GOOGLE).asString())

    fun onLinkedInSelected() = viewOrNull?.showSocialLoginFailed(getProviderNameKey(SocialProvider.LINKEDIN).asString())

    fun onRegisterClicked() {
        val view = viewOrNull ?: return
        val email = view.getEmail()

        // The form has two steps. The first click only checks the email and reveals the remaining
        // fields. Every later click validates the whole form and submits it.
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
            viewOrNull?.clearErrors()
            registrationForm.validateEmail(email)
            viewOrNull?.setRegistrationFieldsVisible(true)
            // This is set only after the email passes validation. A bad email keeps the next click
            // in the email-only step.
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
        // A name with no cached match becomes emptyCountry() rather than null, so it still goes
        // through validateCountry with the other fields.
        val countryRequest = findCountryInCacheInteractor.findCountryByName(countryName) ?: emptyCountry()
        registerUser(email, password, countryRequest, termsAccepted)
    }

    private fun registerUser(
        email: String,
        password: String,
        country: Country,
        termsAccepted: Boolean
    ) {
        try {
            this.viewOrNull?.clearErrors()

            // Each validator throws on failure, so the first failing check wins and only one
            // message appears. Email is checked first, then password, country and terms.
            registrationForm.validateEmail(email)
            registrationForm.validateNewPassword(passwd = password)
            registrationForm.validateCountry(country)
            registrationForm.validateTerms(accepted = termsAccepted)

            // Progress turns on only after every check passes. A validation error leaves the input
            // enabled.
            setInProgressState(true)
            submitRegistration(email, password, country.iso, termsAccepted)
        } catch (err: ValidationException) {
            showValidationError(err)
        }
    }

    private fun loginWithSocialProvider(token: String, socialProvider: SocialProvider) {
        setInProgressState(true)
        // The disposable is kept in registrationSubscription so that onBackPressed can cancel a
        // running social login, just as it cancels an email registration.
        registrationSubscription = socialLoginInteractor.login(
            token = token,
            provider = socialProvider
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // The view's Facebook or Google logout runs on both success and failure.
                    // LinkedIn has no such call.
                    onSocialProviderSelected(
                        socialProvider
                    )
                    // Progress stays on after login until the user refresh finishes.
                    // onRegistrationSuccess or onRegistrationFailure then clears it.
                    startObservingLoggedInUser()
                },
                { error ->
                    onSocialProviderSelected(
                        socialProvider
                    )
                    onSocialFailure(error.asError(), socialProvider)
                    setInProgressState(false)
                }
            ).addTo(disposables)
    }

    private fun setInProgressState(progress: Boolean) {
        // inProgress is kept so that a reattached view and a finished country load can restore the
        // same progress state.
        setProgressVisible(progress)
        inProgress = progress
    }

    private fun startObservingLoggedInUser() {
        loggedInUserInteractor.refreshUser()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onRegistrationSuccess() },
                { onRegistrationFailure(it.asError()) }
            ).addTo(disposables)
    }

    private fun onSocialProviderSelected(provider: SocialProvider) = when (provider) {
        SocialProvider.FACEBOOK -> viewOrNull?.logoutFacebook()
        SocialProvider.GOOGLE -> viewOrNull?.logoutGoogle()
        else -> {}
    }


    private fun submitRegistration(
        email: String,
        password: String,
        countryIso: String,
        agreesToTermsAndPrivacyPolicy: Boolean
    ) {
        val view = viewOrNull ?: return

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
                { error -> onRegistrationFailure(error.asError()) }
            ).addTo(disposables)
    }

    override fun onStop() {
        super.onStop()
        loggedInSubscription?.dispose()
    }

    override fun onActionRequired(actionRequired: String) {
        router.showActionRequired()
    }

    // Cancels a running registration; returns true if there was one to cancel.
    fun onBackPressed(): Boolean {
        if (inProgress) {
            // Once disposed, the callbacks never run, so progress has to be cleared here or the
            // input stays disabled.
            registrationSubscription?.dispose()
            setInProgressState(false)
            return true
        }
        return false
    }

    fun loadCountries() {
        // A repeated call, such as on each view attach, cancels the earlier load so its result is
        // not delivered twice.
        countriesSubscription?.dispose()
        viewOrNull?.showProgress(true)

        countriesSubscription = getCountriesFromNetworkInteractor.getCountries()
            .map { CountryMapper.toCountryViewData(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onRegistrationPresenterViewDataResult(it)
                },
                { error ->
                    viewOrNull?.setCountriesLoaded(false)
                    onRegistrationErrorResult(error.asError())
                }
            ).addTo(disposables)
    }

    private fun onRegistrationFailure(error: Error) {
        Logger.error("Registration failed with: $error")
        when (error) {
            is ConnectivityError -> viewOrNull?.showNoConnectionError()
            is ApiMessageListError -> showFieldErrors(error)
            is ApiMessageError -> showRegistrationApiError(error)
            else -> viewOrNull?.showGenericError()
        }

        setInProgressState(false)
    }

    private fun onRegistrationSuccess() {
        setInProgressState(false)

        appSyncManager.startSynchronization(true)

        val user = userRepository.getUser()

        // Routing order is the subscription screen first, then the main screen if a profile is
        // already selected, and profile selection otherwise.
        val shouldSubscribe = shouldSubscribeAfterRegistration(
            user,
            userRepository.getSubscriptionState()
        )

        if (shouldSubscribe) {
            viewOrNull?.openSubscription()
        } else {
            if (userRepository.hasSelectedProfile()) {
                viewOrNull?.openMainScreen()
            } else {
                routeAfterLogin(user)
            }
        }

    }

    private fun routeAfterLogin(user: User) {
        // With several profiles the user picks one. With one, the default profile is switched to
        // directly.
        if (user.hasMoreThanOneProfile()) {
            viewOrNull?.showSelectProfile()
        } else {
            selectDefaultProfile(userRepository.getDefaultProfile())
        }
    }

    private fun showFieldErrors(errors: ApiMessageListError) {
        // listOf evaluates all three entries, so every non-empty email, password and country error
        // is shown, not just the first. The result is true if any of them was shown.
        val isViewRefreshed = listOf(
            errors.email()?.takeIf { it.isNotEmpty() }?.also {
                viewOrNull?.showEmailError(it)
            }, errors.password()?.takeIf { it.isNotEmpty() }?.also {
                viewOrNull?.showPasswordError(it)
            }, errors.country()?.takeIf { it.isNotEmpty() }?.also {
                viewOrNull?.showCountryError(it)
            }
        ).any { it != null }

        // A terms error alone does not count as a shown field error
        errors.terms()?.takeIf { it.isNotEmpty() }?.also {
            viewOrNull?.showTermsError(it)
        }

        // The general message is the fallback. It appears when the list is empty or none of the
        // three fields got an error. For example, a response with only a terms error shows the
        // terms error plus the message.
        if (errors.errors.isEmpty() || !isViewRefreshed) {
            viewOrNull?.showErrorMessage(errors.message)
        }
    }

    private fun showValidationError(err: ValidationException) {
        when (err.error) {
            ValidationError.EMPTY_EMAIL -> viewOrNull?.showEmptyEmailError()
            ValidationError.EMPTY_NEW_PASSWORD -> viewOrNull?.showEmptyPasswordError()
            ValidationError.NEW_PASSWORD_LENGTH_TOO_SHORT -> viewOrNull?.showPasswordTooShortError()
            ValidationError.NEW_PASSWORD_LENGTH_TOO_LONG -> viewOrNull?.showPasswordTooLongError()
            ValidationError.EMPTY_COUNTRY -> viewOrNull?.showEmptyCountryError()
            ValidationError.INVALID_EMAIL_FORMAT -> viewOrNull?.showInvalidEmailError()
            ValidationError.TERMS_NOT_ACCEPTED -> viewOrNull?.showTermsNotAcceptedError()
            else -> viewOrNull?.showGenericError()
        }
    }

    private fun onSocialFailure(
        error: Error,
        socialProvider: SocialProvider
    ) {
        Logger.error("Registration with ${socialProvider.value} is failed with error: $error")
        when {
            // Only the registration-validation error code shows the server's own message. Every
            // other failure shows the generic message naming the provider.
            error is ApiMessageError && error.code == ErrorCode.USER_REGISTER_VALIDATION_ERROR.value -> {
                viewOrNull?.showSocialRegistrationError(error.message)
            }
            else -> viewOrNull?.showSocialLoginFailed(getProviderNameKey(socialProvider).asString())
        }
    }

    private fun setProgressVisible(value: Boolean) {
        Logger.debug("progress: $value, enable view: ${!value}")
        viewOrNull?.showProgress(value)
        viewOrNull?.setInputEnabled(!value)
    }

    private fun onRegistrationErrorResult(error: Error) {
        when (error) {
            is ApiMessageError -> showApiMessageError(error)
            is ConnectivityError -> viewOrNull?.showLoadConnectivityError()
            else -> viewOrNull?.showLoadError()
        }
        // loadCountries forced the progress indicator on, so the indicator is reset to the
        // registration state instead of simply hidden.
        viewOrNull?.showProgress(inProgress)
    }

    private fun onRegistrationPresenterViewDataResult(it: RegistrationPresenterViewData) {
        // The same reset applies on success, so a registration still running keeps its indicator.
        viewOrNull?.showProgress(inProgress)
        viewOrNull?.showViewData(it)
        viewOrNull?.setCountriesLoaded(true)
        // This re-shows the extra fields when the email step was already passed, for example after
        // the view is attached again.
        viewOrNull?.setRegistrationFieldsVisible(emailFlowStarted)
    }

    private fun showApiMessageError(error: ApiMessageError) {
        // Country-load errors use the load variants of the maintenance and error views.
        // Registration errors use their own variants in showRegistrationApiError.
        if (error.code == ErrorCode.SERVER_IS_ON_MAINTENANCE.value) {
            viewOrNull?.showLoadMaintenanceError()
        } else {
            viewOrNull?.showLoadError()
        }
    }

    private fun showRegistrationApiError(error: ApiMessageError) {
        if (error.code == ErrorCode.SERVER_IS_ON_MAINTENANCE.value) {
            viewOrNull?.showMaintenanceError()
        } else {
            viewOrNull?.showGenericError()
        }
    }

    override fun screenHandler(): ScreenHandler = analytics

    override fun onStart() {
        super.onStart()
        initDependencies()

        // A true emission routes the user exactly as after a successful registration. False is
        // ignored. A new subscription is made on every start, and onStop disposes it.
        loggedInSubscription = hasLoggedInUserInteractor.observeEligibility()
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
