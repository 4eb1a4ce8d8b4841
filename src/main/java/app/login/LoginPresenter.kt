/*
 * Runs a login screen in which email/password or social-token sign-in is followed by a refresh of
 * the logged-in user and then a route to subscription, profile selection or home. Email input is
 * validated locally, loginWithCredentials or loginWithSocialToken calls the backend,
 * observeLoggedInUser refreshes the user, and handleLoginSuccess picks the destination. Every Rx
 * result is observed on the Android main thread and added to the base class's disposables.
 * Failures pass through ErrorMapper and are sent by type to view messages. The shared loading flag
 * is reapplied on attachView, cleared on error paths, and used by onBackPressed to cancel a
 * running login.
 */
package app.login

import app.auth.AuthRepository
import app.base.BasePresenter
import app.connectivity.ConnectivityMonitor
import app.core.AppSyncManager
import app.dto.SocialProvider
import app.dto.providerNameKey
import errors.ErrorMapper
import app.interactor.ConfigLoader
import app.interactor.LanguageChangeInteractor
import app.interactor.TrialEligibilityChecker
import app.interactor.UserRefresher
import app.lifecycle.LifecycleChecker
import app.logging.Logger
import app.profile2.ProfileSwitcher
import app.search.viewmodel.SearchViewModel
import app.social.SocialLoginInteractor
import app.tracking.helpUrl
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
import com.fenrivex.model.common.data.ApiError
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ApiMessageListError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.UserDataApiError
import com.fenrivex.model.common.data.hasMoreThanOneProfile
import com.fenrivex.model.common.data.shouldSubscribeAfterLogin
import com.fenrivex.presentation.common.validation.ValidationException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import app.core.BuildFlags

open class LoginPresenter(
    private val authRepository: AuthRepository = AppContainer.instance.authRepository,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val hasLoggedInUserInteractor: TrialEligibilityChecker = AppContainer.instance.hasLoggedInUserInteractor,
    private val loggedInUserInteractor: UserRefresher = AppContainer.instance.loggedInUserInteractor,
    private val socialLoginInteractor: SocialLoginInteractor = AppContainer.instance.socialLoginInteractor,
    private val updateProfileLanguageInteractor: LanguageChangeInteractor = AppContainer.instance.updateProfileLanguageInteractor,
    private val selectProfileInteractor: ProfileSwitcher = AppContainer.instance.selectProfileInteractor,
    private val appSyncManager: AppSyncManager = AppContainer.instance.appSyncManager,
    private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
    private val resources: AppResources = AppContainer.instance.resources,
    analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : BasePresenter<LoginView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor), ScreenTrackable {

    /**
     * Mirrors the last value given to showLoading, so a newly attached view and onBackPressed both
     * see whether a login is in flight.
     */
    private var loading = false
    /**
     * Kept apart from disposables so onBackPressed can cancel just the credential login and user
     * refresh without clearing everything else.
     */
    private var loginDisposable: Disposable? = null
    private var userDisposable: Disposable? = null
    /**
     * Disposed in onPause so the resume check cannot deliver a result after the screen is paused.
     */
    private var resumeDisposable: Disposable? = null
    override val screen = ScreenName.LoginScreen
    override val handler = analytics
    /**
     * Read once at construction and returned by isSubscribeAfterLoginEnabled, which subclasses may
     * override.
     */
    private val subscribeAfterLogin = BuildFlags.isMockApi
    private val socialLoginAvailable = BuildFlags.isMockMode
    /**
     * Its validate calls report failure by throwing ValidationException, which loginWithEmail
     * catches and maps to field messages.
     */
    private val loginForm = InputValidator()

    // Social login callbacks
    fun onFacebookToken(token: String) {
        loginWithSocialToken(token, SocialProvider.FACEBOOK)
    }

    fun onGoogleToken(token: String) {
        loginWithSocialToken(token, SocialProvider.GOOGLE)
    }

    fun onLinkedInCode(code: String) {
        loginWithSocialToken(code, SocialProvider.LINKEDIN)
    }

    /**
     * Only Facebook and Google have a view callback; LinkedIn and any other provider do nothing
     * here. It runs on both success and failure of a social login.
     */
    private fun onProviderResult(provider: SocialProvider) {
        when (provider) {
            SocialProvider.FACEBOOK -> view?.onFacebookLoginSuccess()
            SocialProvider.GOOGLE -> view?.onGoogleLoginSuccess()
            else -> {}
        }
    }

    /**
     * Runs once authentication has completed. Success continues into handleLoginSuccess, and
     * failure goes through showUserFetchError, which also hides the loading indicator.
     */
    private fun observeLoggedInUser() {
        val userSingle = loggedInUserInteractor.refreshUser()
            .observeOn(AndroidSchedulers.mainThread())
        userDisposable = userSingle.subscribeBy(
            onError = { showUserFetchError(ErrorMapper.map(it)) },
            onSuccess = { handleLoginSuccess() }
        ).addTo(disposables)
    }

    /**
     * Returns early with no view because the view is passed as the interactor's delegate. Home is
     * opened only after the profile language update completes, and a failure is shown as a login
     * error.
     */
    private fun loadDefaultProfile() {
        val view = view ?: return
        val profile = userRepository.currentProfile
        val changeProfileInteractor = updateProfileLanguageInteractor.execute(
            profile = profile,
            delegate = view
        )

        changeProfileInteractor
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                showLoginError(ErrorMapper.map(it))
            }, onComplete = {
                this.view?.navigateToHome()
            }).addTo(disposables)
    }

    private fun handleLoginError(error: Error) {
        Logger.logError("Log in is failed with error: $error")
        showLoginError(error)
    }

    /**
     * Sync starts first, whatever the destination. The subscription check takes priority.
     * Otherwise an already selected profile is loaded, several profiles lead to profile selection,
     * and one profile is switched to directly. Example: a user with no selected profile and two
     * profiles lands on profile selection. Loading is not cleared on these paths. onResume also
     * calls this.
     */
    private fun handleLoginSuccess() {
        Logger.logInfo("Logged in successfully!")
        appSyncManager.startSynchronization(true)
        if (isSubscribeAfterLoginEnabled() && userRepository.user.shouldSubscribeAfterLogin()) {
            view?.navigateToSubscription()
            return
        }
        if (userRepository.hasSelectedProfile()) {
            loadDefaultProfile()
        } else {
            if (userRepository.user.hasMoreThanOneProfile()) {
                view?.navigateToProfileSelection()
            } else {
                selectDefaultProfile(userRepository.defaultProfile)
            }
        }
    }

    /**
     * Branches are tested top to bottom, so an error matching several `is` checks takes the first
     * one. Loading is hidden on every branch.
     */
    private fun showLoginError(error: Error) {
        when (error) {
            is ApiMessageListError -> showValidationErrors(error)
            is UserDataApiError -> showGenericError()
            is ApiMessageError -> showApiMessageError(error)
            is ApiError -> showGenericError()
            is ConnectivityError -> showConnectivityError()
            else -> showGenericError()
        }
        showLoading(false)
    }

    /**
     * Only three ApiMessageError codes get dedicated messages. Every other error, including
     * non-API ones, opens the provider's error screen with its name key. The caller hides loading.
     */
    private fun showSocialLoginError(
        error: Error,
        provider: SocialProvider
    ) {
        Logger.logError("Log in with ${provider.value} is failed with error: $error")

        when {
            error is ApiMessageError &&
                    error.code == ErrorCode.USER_REGISTER_VALIDATION_ERROR.value -> {
                view?.showMessage(error.message)
            }

            error is ApiMessageError &&
                    error.code == ErrorCode.USER_SOCIAL_PROVIDER_RESTRICTED_REGISTRATION.value -> {
                view?.showInvalidCredentials()
            }

            error is ApiMessageError &&
                    error.code == ErrorCode.USER_LOGIN_NO_ACTIVE_SUBSCRIPTION.value -> {
                view?.showSubscriptionRequired()
            }

            else -> {
                view?.navigateToSocialLoginError(provider.providerNameKey.value)
            }
        }
    }

    private fun showUserFetchError(error: Error) {
        Logger.logError("User fetching is failed with error: $error")
        showLoginError(error)
    }

    /**
     * Completion starts the user refresh rather than navigating, so loading stays visible across
     * both calls until a route or an error ends it.
     */
    private fun loginWithCredentials(
        email: String,
        password: String
    ) {
        val completable = authRepository.login(email, password)
            .observeOn(AndroidSchedulers.mainThread())
        loginDisposable = completable.subscribeBy(
            onError = { handleLoginError(ErrorMapper.map(it)) },
            onComplete = { observeLoggedInUser() }
        ).addTo(disposables)
    }

    /**
     * A failure here is logged but not shown as an error. The user falls back to profile selection
     * instead of home.
     */
    private fun selectDefaultProfile(profile: Profile) {
        val view = view ?: return

        selectProfileInteractor.switchProfile(
            profile = profile,
            delegate = view
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    Logger.logError(
                        "Select default user's profile failed with a reason: ${it.localizedMessage}. " +
                                "Navigating to Select Profile screen."
                    )
                    this.view?.navigateToProfileSelection()
                },
                onComplete = {
                    this.view?.navigateToHome()
                }
            ).addTo(disposables)
    }

    private fun showConnectivityError() {
        Logger.logInfo("Log in failed! Connectivity issue.")
        view?.showConnectivityError()
    }

    private fun showGenericError() {
        view?.showLoginFailed()
    }

    /**
     * Blank field messages count as absent. Example: errors that are non-empty but hold nothing
     * for email or password leave the count at 0, so the general message is shown. showLoginError
     * hides loading afterwards.
     */
    private fun showValidationErrors(error: ApiMessageListError) {
        Logger.logInfo("Log in failed! Message: ${error.message}; Errors: ${error.errors}")
        var validationErrorCount = 0

        error.email()?.takeIf(String::isNotEmpty)?.let {
            view?.showEmailError(it)
            validationErrorCount++
        }
        error.password()?.takeIf(String::isNotEmpty)?.let {
            view?.showPasswordError(it)
            validationErrorCount++
        }

        // Without any field-specific error shown, display the general message
        if (error.errors.isEmpty() || validationErrorCount == 0) {
            view?.showValidationMessage(error.message)
        }
    }

    /**
     * Updates the view and the flag together so a reattached view can be restored from the flag.
     */
    private fun showLoading(show: Boolean) {
        view?.setLoadingVisible(show)
        loading = show
    }

    /**
     * Codes are compared against ErrorCode values. Any unlisted code shows the server's own
     * message text.
     */
    private fun showApiMessageError(error: ApiMessageError) {
        when (error.code) {
            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> {
                view?.showMobileLoginError()
            }

            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value -> {
                view?.showUserBlocked()
            }

            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> {
                view?.showMaintenanceError()
            }

            ErrorCode.USER_LOGIN_INVALID_CREDENTIALS.value -> {
                view?.showInvalidCredentials()
            }

            ErrorCode.USER_LOGIN_NO_ACTIVE_SUBSCRIPTION.value -> {
                view?.showSubscriptionRequired()
            }

            else -> {
                view?.showMessage(error.message)
            }
        }
    }

    /**
     * Facebook sign-in starts only when the connectivity check passes. Otherwise the connectivity
     * error is shown.
     */
    fun checkConnectivityForLogin() {
        if (connectivityChecker.isValidated()) {
            view?.startFacebookSignIn()
        } else {
            view?.showConnectivityError()
        }
    }

    // Lifecycle events
    override fun onResume() {
        super.onResume()
        openScreen()
        // Runs on every resume. A true result enters handleLoginSuccess as if a login had just
        // finished, and false does nothing.
        resumeDisposable = hasLoggedInUserInteractor.getTrialEligibility()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { isLoggedIn ->
                    // If user is logged in, continue with the logged-in flow
                    if (isLoggedIn) {
                        handleLoginSuccess()
                    }
                }
            ).addTo(disposables)
    }

    override fun onPause() {
        super.onPause()
        // Only the resume check is cancelled. Login and profile calls keep running while paused.
        resumeDisposable?.dispose()
    }

    override fun onActionRequired(actionRequired: String) {
        // Any pending required action is cleared without acting on it.
        viewDataRepository.clearRequiredAction()
    }

    override fun attachView(view: LoginView) {
        super.attachView(view)
        // A view attached while a login is running shows the loading indicator straight away.
        showLoading(loading)
    }

    override fun onDestroy() {
        // Intentionally left blank
    }

    /**
     * Returning true consumes the back press. Only the credential login and user refresh are
     * cancelled; social login and profile calls are not stored in fields, so they continue.
     */
    fun onBackPressed(): Boolean {
        // If loading is in progress, stop it and don't perform back action
        if (loading) {
            loginDisposable?.dispose()
            userDisposable?.dispose()
            showLoading(false)
            return true
        }

        return false
    }

    // Login callbacks
    open fun isSubscribeAfterLoginEnabled(): Boolean {
        return subscribeAfterLogin
    }

    fun loginWithEmail(
        emailInput: String,
        password: String
    ): Unit? =
        // Check email
        try {
            view?.showLoadingIndicator()

            val email = emailInput.trim()
            loginForm.validateEmail(email)

            // Check password
            loginForm.validatePassword(password)

            showLoading(true)
            loginWithCredentials(email, password)
        } catch (e: ValidationException) {
            when (e.error) {
                ValidationError.EMPTY_EMAIL -> view?.showEmptyEmailError()
                ValidationError.INVALID_EMAIL_FORMAT -> view?.showInvalidEmailFormat()
                ValidationError.EMPTY_PASSWORD -> view?.showEmptyPasswordError()
                else -> showGenericError()
            }
        }

    /**
     * Each of these three goes straight to the provider's social-login error screen with that
     * provider's name key.
     */
    fun loginWithFacebook(): Unit? =
        view?.navigateToSocialLoginError(SocialProvider.FACEBOOK.providerNameKey.value)

    fun loginWithGoogle(): Unit? =
        view?.navigateToSocialLoginError(SocialProvider.GOOGLE.providerNameKey.value)

    fun loginWithLinkedIn(): Unit? =
        view?.navigateToSocialLoginError(SocialProvider.LINKEDIN.providerNameKey.value)

    fun openHelp() {
        // The help, privacy and terms URLs are all built from the app version name.
        view?.openUrl(resources.getVersionName().helpUrl())
    }

    fun openPrivacy() {
        view?.openUrl(resources.getVersionName().privacyUrl())
    }

    fun openTerms() {
        view?.openUrl(resources.getVersionName().termsOfServiceUrl())
    }

    /**
     * Gates LinkedIn sign-in on connectivity, as the Facebook check does.
     */
    fun checkConnectivityForLinkedIn() {
        if (connectivityChecker.isValidated()) {
            view?.startLinkedInSignIn()
        } else {
            view?.showConnectivityError()
        }
    }

    /**
     * This check starts Google sign-in when connectivity passes.
     */
    fun checkConnectivityForSignUp() {
        if (connectivityChecker.isValidated()) {
            view?.startGoogleSignIn()
        } else {
            view?.showConnectivityError()
        }
    }

    /**
     * Loading is shown first. On failure the provider callback runs, then the error, then loading
     * is hidden. On success the provider callback runs, then the user refresh. The subscription is
     * not kept in a field, so onBackPressed cannot cancel it.
     */
    private fun loginWithSocialToken(token: String, provider: SocialProvider) {
        showLoading(true)
        socialLoginInteractor.login(token, provider)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    onProviderResult(provider)
                    showSocialLoginError(ErrorMapper.map(it), provider)
                    showLoading(false)
                },
                onComplete = {
                    onProviderResult(provider)
                    observeLoggedInUser()
                }
            ).addTo(disposables)
    }
}
