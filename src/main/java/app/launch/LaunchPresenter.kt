/*
 * Runs the launch screen. After a translation sync, it runs a document migration if one is needed,
 * then checks login and fetches the push token. It may refresh the user, then routes the view to a
 * deep link, a profile choice, navigation or a reset. onResume starts this chain unless a launch
 * is pending, and restart clears that flag and syncs again. The email token, verification and
 * email-update entry points each run one request that ends by finishing the screen. All
 * subscriptions except the migration's go into the shared disposables, and hasActiveSubscription
 * and savedPosition carry state between the asynchronous callbacks.
 */
package app.launch

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.base.BasePresenter
import app.logging.Logger
import app.services.WorkersRunner
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.auth.AuthRepository
import app.core.AppSyncManager
import app.core.BuildFlags
import app.deeplink.DeepLinkParams
import app.deeplink.isProfileEmailVerification
import app.deeplink.isUserEmailVerification
import app.deeplink.needsLanguageSwitch
import app.interactor.ChangeAccountLanguageInteractor
import app.interactor.DeepLinkRouter
import app.interactor.PushTokenProvider
import app.interactor.ReaderNavigator
import app.interactor.SyncTranslationsInteractor
import app.interactor.UserRefresher
import app.profile2.CurrentLanguageProvider
import app.profile2.ProfileSwitcher
import app.util.AppResources
import errors.ErrorMapper
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ApiMessageListError
import com.fenrivex.model.common.data.EmailVerificationInfo
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.InstallationReferralInfo
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.hasActiveSubscription
import com.fenrivex.model.common.data.hasMoreThanOneProfile
import com.fenrivex.model.common.data.isCandylandTrial
import com.fenrivex.model.common.data.shouldSubscribeAfterLogin
import document.migration.FileMigrator
import document.migration.SchemaChecker
import settings.Language2
import io.reactivex.Completable

/**
 * Every collaborator except deepLinkParams has a default from AppContainer.instance, so callers
 * pass only the deep link unless they want other implementations.
 */
open class LaunchPresenter(
    private val deepLinkParams: DeepLinkParams?,
    private val authRepository: AuthRepository = AppContainer.instance.authRepository,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val loggedInUserInteractor: UserRefresher = AppContainer.instance.loggedInUserInteractor,
    private val isMigrationRequiredInteractor: SchemaChecker = AppContainer.instance.isMigrationRequiredInteractor,
    private val migrationInteractor: FileMigrator = AppContainer.instance.migrationInteractor,
    private val fetchPushTokenInteractor: PushTokenProvider = AppContainer.instance.fetchPushTokenInteractor,
    private val selectProfileInteractor: ProfileSwitcher = AppContainer.instance.selectProfileInteractor,
    private val getAccountLanguageInteractor: CurrentLanguageProvider = AppContainer.instance.getAccountLanguageInteractor,
    private val updateAccountLanguageInteractor: ChangeAccountLanguageInteractor = AppContainer.instance.updateAccountLanguageInteractor,
    private val navigateFromDeepLinkInteractor: DeepLinkRouter = AppContainer.instance.navigateFromDeepLinkInteractor,
    private val workersRunner: WorkersRunner = AppContainer.instance.workersRunner,
    private val appSyncManager: AppSyncManager = AppContainer.instance.appSyncManager,
    private val resources: AppResources = AppContainer.instance.resources,
    private val updateTranslationsInteractor: SyncTranslationsInteractor = AppContainer.instance.updateTranslationsInteractor,
    private val analytics: ScreenHandler = AppContainer.instance.analytics
) : BasePresenter<ReaderView>(), ScreenTrackable {

    // Hands the injected analytics to ScreenTrackable, which pairs it with screen, always
    // SplashScreen.
    override val handler: ScreenHandler
        get() = analytics

    private val screenName: ScreenName = ScreenName.SplashScreen

    // Holds each request's disposable. onStop and startMigration check migrationSubscription to
    // tell whether a migration is still running.
    private var migrationSubscription: Disposable? = null
    private var verificationSubscription: Disposable? = null
    private var emailUpdateSubscription: Disposable? = null
    private var languageSubscription: Disposable? = null

    // Written inside refreshSession from the checkLoggedIn result and read by both of its
    // callbacks. When a later step fails it still holds that result, or false if login was never
    // checked.
    private var hasActiveSubscription = false
    // checkAppResources sets this to true on non-tablets, and onResume returns early while it is
    // true. restart and onStop set it back to false.
    private var isLaunchPending = false

    // Fixed at construction from BuildFlags.isMockApi. Routing reads it only through the open
    // isSubscriptionRequired, so a subclass can override it.
    private val subscriptionRequired = BuildFlags.isMockApi
    // Last page number emitted by the migration, with -1 meaning none yet. For example, if
    // progress 3 was emitted and startMigration runs again while that migration is live, the view
    // gets setPageNumber(3).
    private var savedPosition: Int = -1

    override val screen: ScreenName
        get() {
            return screenName
        }

    // Unlike onResume, this skips onFirstAttach and only reruns the translation sync, which leads
    // on to startMigration and refreshSession.
    open fun restart() {
        isLaunchPending = false
        updateTranslations()
    }

    // A null token finishes the screen at once, and a present one starts the email update request.
    // The two handlers below follow the same null-or-run pattern.
    fun onEmailUpdateToken(emailToken: String?) {
        emailToken?.let {
            updateEmail(it)
        } ?: view?.finishScreen()
    }

    fun onEmailVerificationToken(verificationToken: String?) {
        verificationToken?.let {
            verifyEmailToken(it)
        } ?: view?.finishScreen()
    }

    fun onEmailVerificationInfo(verificationInfo: EmailVerificationInfo?) {
        verificationInfo?.apply {
            Logger.info("Email verifications params are: userId=$userId")
            verifyEmail(this)
        } ?: view?.finishScreen()
    }

    // Clears disposables only when no migration subscription exists or it has been disposed. While
    // a migration runs, every other pending request, such as the translation sync or a
    // verification, also survives the stop.
    override fun onStop() {
        super.onStop()
        isLaunchPending = false
        // A running migration is kept alive; it is not part of the presenter's disposables
        if ((migrationSubscription != null && migrationSubscription!!.isDisposed) || migrationSubscription == null) {
            disposables.clear()
        }
    }

    // Each resume that is not pending starts a fresh translation sync, whose completion runs
    // startMigration.
    override fun onResume() {
        super.onResume()
        if (isLaunchPending) {
            return
        }

        onFirstAttach()
        updateTranslations()
    }

    // Needs an attached view because the view is passed as the delegate for the language change.
    // On completion it routes the saved deep link or finishes the screen, and errors are only
    // logged, leaving the screen as it is.
    fun onAccountLanguageChanged(language: Language2) {
        val currentView = view ?: return

        languageSubscription = updateAccountLanguageInteractor
            .changeAccountLanguage(language, currentView)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onComplete = {
                navigateFromDeepLink(deepLinkParams, currentView)
            }, onError = { Logger.error("Account language change failed: $it") }).addTo(disposables)
    }

    // Saves UTM referral data before checkAppResources, which may set isLaunchPending so that a
    // later onResume on a phone returns early.
    override fun attachView(view: ReaderView) {
        super.attachView(view)
        deepLinkParams?.also { saveReferralInfo(it) }
        checkAppResources()
    }

    // Marks the first app run as done once the launch view is detached.
    override fun detachView() {
        super.detachView()
        resources.setFirstAppRun(false)
    }

    open fun isSubscriptionRequired(): Boolean {
        return subscriptionRequired
    }

    // checkLoggedIn's result is stored first, then the push token is fetched and its update
    // scheduled. The user is refreshed only when that result is true and the user is not a
    // Candyland trial. Success and error both end in onAuthChecked with the stored flag, so a
    // missing token still lets routing go ahead.
    open fun refreshSession() {
        if (view == null) {
            return
        }

        view?.setProgressVisible(false)

        authRepository.checkLoggedIn()
            .flatMap {
                hasActiveSubscription = it
                fetchPushTokenInteractor.observePushToken()
            }
            .doOnSuccess { token -> workersRunner.scheduleTokenUpdate(token) }
            .flatMapCompletable {
                if (hasActiveSubscription && !userRepository.user.isCandylandTrial()) {
                    observeLoggedInUser()
                } else {
                    Completable.complete()
                }
            }
            .cache()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onComplete = {
                    onAuthChecked(hasActiveSubscription)
                },
                // Offline the push token can't be had: route on the login check already made.
                onError = { onAuthChecked(hasActiveSubscription) }
            )
            .addTo(disposables)
    }

    // Starts synchronization without time checks. Email-verification deep links then go straight
    // forward, whatever the login result, before the mock or normal routing is chosen.
    private fun onAuthChecked(subscriptionActive: Boolean) {
        appSyncManager.registerListeners()
        appSyncManager.startSynchronization(ignoreTimeValidations = true)

        when {
            deepLinkParams.isUserEmailVerification() ||
                    deepLinkParams.isProfileEmailVerification() -> navigateForward()

            BuildFlags.isMockMode -> routeAuthenticated(subscriptionActive)

            else -> routeWithSubscriptionCheck(subscriptionActive)
        }
    }

    // Order matters here: a Candyland trial goes forward before the subscription check can reset
    // the view, and a selected profile goes forward before the profile count is examined. A user
    // who is not logged in also goes forward.
    private fun routeAuthenticated(isLoggedIn: Boolean) {
        if (isLoggedIn) {
            val user = userRepository.user
            when {
                user.isCandylandTrial() -> navigateForward()
                isSubscriptionRequired() && user.shouldSubscribeAfterLogin() ->
                    view?.resetView()
                userRepository.hasSelectedProfile() -> navigateForward()
                else -> routeByProfileCount(user)
            }
        } else {
            navigateForward()
        }
    }

    // Used outside mock mode: without an active subscription the view is reset when a subscription is required.
    private fun routeWithSubscriptionCheck(isLoggedIn: Boolean, ) {
        // Outside mock mode, a user who is not logged in gets the navigation view instead of
        // navigateForward.
        if (!isLoggedIn) {
            view?.showNavigation()
            return
        }

        // The flag passed in only reflects the login check, so the subscription itself is read
        // from the stored user here.
        if (isSubscriptionRequired() && !userRepository.user.hasActiveSubscription()) {
            view?.resetView()
        } else {
            when {
                userRepository.hasSelectedProfile() -> navigateForward()
                else -> routeByProfileCount(userRepository.user)
            }
        }
    }

    // The refreshed user value is dropped and only completion matters. cache makes any
    // resubscription share the single request.
    private fun observeLoggedInUser(): Completable =
        loggedInUserInteractor.refreshUser()
            .ignoreElement()
            .cache()

    // On success, the returned string is shown as an error message before the screen finishes. On
    // failure, a message appears only for ApiMessageError, but the screen always finishes.
    private fun verifyEmailToken(emailToken: String) {
        verificationSubscription = userRepository.verifyEmailToken(emailToken)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    view?.showErrorMessage(it)
                    view?.finishScreen()
                },
                onError = {
                    Logger.error("Email verification failed due to a reason: ${it.localizedMessage}")
                    showEmailVerificationError(ErrorMapper.map(it))
                }
            ).addTo(disposables)
    }

    // On completion this shows a prompt and finishes. On failure, only the code
    // EMAIL_VERIFICATION_CODE_INVALID shows a message and finishes, and every other error leaves
    // the screen open.
    private fun verifyEmail(verificationInfo: EmailVerificationInfo) {
        verificationSubscription = userRepository.sendEmailVerification(verificationInfo)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onComplete = {
                    showEmailUpdated()
                },
                onError = {
                    Logger.error("Email verification failed due to a reason: ${it.localizedMessage}")
                    handleEmailVerificationError(ErrorMapper.map(it))
                }
            ).addTo(disposables)
    }

    // Sends the email token through requestPasswordReset and shows the returned message before
    // finishing. Of the failures, only CHANGE_EMAIL_CODE_INVALID is handled.
    private fun updateEmail(emailToken: String) {
        emailUpdateSubscription = userRepository.requestPasswordReset(emailToken)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    showChangeEmailInvalid(it)
                },
                onError = {
                    Logger.error("Email update failed due to a reason: ${it.localizedMessage}")
                    handleChangeEmailError(ErrorMapper.map(it))
                }
            ).addTo(disposables)
    }

    // There are three cases. A live migration only restores the last page. A needed migration is
    // started, stores each progress value and calls refreshSession when it completes. Otherwise
    // the session is refreshed at once. The migration disposable stays out of disposables, which
    // is what lets onStop keep it running.
    private fun startMigration() {
        view?.setProgressVisible(true)
        when {
            migrationSubscription != null && !migrationSubscription!!.isDisposed -> {
                if (savedPosition > -1) {
                    view?.setPageNumber(savedPosition)
                }
            }
            isMigrationRequiredInteractor.needsMigration() ->
                migrationSubscription =
                    migrationInteractor.observeProgress()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                            onNext = {
                                savedPosition = it
                                view?.setPageNumber(it)
                            },
                            onComplete = {
                                refreshSession()
                            }
                        )
            else -> refreshSession()
        }
    }

    // On phones this sets the pending flag and hides the toolbar, and tablets are left unchanged.
    private fun checkAppResources() {
        if (!resources.isTablet()) {
            isLaunchPending = true
            view?.hideToolbar()
        }
    }

    // With more than one profile, the deep link goes to the view. Otherwise the default profile is
    // switched to before moving on.
    private fun routeByProfileCount(user: User) {
        if (user.hasMoreThanOneProfile()) {
            view?.handleDeepLink(deepLinkParams)
        } else {
            selectDefaultProfile(userRepository.defaultProfile)
        }
    }

    // Each completion signal leads to onTranslationsUpdated. The subscription joins disposables,
    // so onStop may cancel it.
    private fun updateTranslations() {
        updateTranslationsInteractor
            .syncTranslations()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onTranslationsUpdated() }
            .addTo(disposables)
    }

    // Starts the migration or the session refresh first, then schedules a background translation
    // update.
    private fun onTranslationsUpdated() {
        startMigration()
        workersRunner.scheduleTranslationsUpdate()
    }

    // The screen finishes whether or not the mapped error carried an API message to show.
    private fun showEmailVerificationError(error: Error) {
        if (error is ApiMessageError) {
            val errorMessage = getErrorMessage(error)
            view?.showErrorMessage(errorMessage)
        }
        view?.finishScreen()
    }

    // For example, a link with only utm_source=x saves an InstallationReferralInfo with source x
    // and four nulls, while a link with no UTM keys saves nothing.
    private fun saveReferralInfo(params: DeepLinkParams) {
        with(params.queryParams) {
            val source = get("utm_source")
            val medium = get("utm_medium")
            val campaign = get("utm_campaign")
            val term = get("utm_term")
            val content = get("utm_content")

            if (source != null || medium != null || campaign != null || term != null || content != null) {
                val referralInfo = InstallationReferralInfo(source, medium, campaign, term, content)
                userRepository.saveInstallationReferral(referralInfo)
            }
        }
    }

    // Needs an attached view to act as the switch delegate. If the switch fails, it falls back to
    // the same handleDeepLink path used for multiple profiles.
    private fun selectDefaultProfile(profile: Profile) {
        val currentView = view ?: return

        selectProfileInteractor
            .switchProfile(profile, currentView)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onComplete = {
                    navigateForward()
                },
                onError = {
                    Logger.error("Select default user's profile failed with a reason: ${it.localizedMessage}. Navigating to Select Profile screen.")
                    view?.handleDeepLink(deepLinkParams)
                })
            .addTo(disposables)
    }

    // With no deep link, the view shows loading. With a link that needs a language switch, only
    // setLanguage is called, and routing resumes if onAccountLanguageChanged is later called with
    // a language. Otherwise the link is routed with the user's features.
    private fun navigateForward() {
        val currentView = view ?: return
        val systemLanguage = getAccountLanguageInteractor.getPreferredLanguage()
        val userFeatures = userRepository.userFeatures
        val params = deepLinkParams

        if (params != null) {
            when {
                params.needsLanguageSwitch(systemLanguage) ->
                    view?.setLanguage(params.accountLanguage!!)
                else -> navigateFromDeepLinkInteractor.routeDeepLink(params, currentView, userFeatures)
            }
        } else {
            view?.showLoading()
        }
    }

    // The parameter shadows the field of the same name. A null link finishes the screen, where
    // navigateForward would show loading.
    private fun navigateFromDeepLink(
        deepLinkParams: DeepLinkParams?,
        navigationDelegate: ReaderNavigator,
    ) {
        if (deepLinkParams != null) {
            val userFeatures = userRepository.userFeatures
            navigateFromDeepLinkInteractor.routeDeepLink(
                deepLinkParams,
                navigationDelegate,
                userFeatures
            )
        } else {
            view?.finishScreen()
        }
    }

    // Any other error is dropped, and the screen stays open.
    private fun handleChangeEmailError(error: Error) {
        if (error is ApiMessageError && error.code == ErrorCode.CHANGE_EMAIL_CODE_INVALID.value) {
            showChangeEmailInvalid(error.message)
        }
    }

    private fun showChangeEmailInvalid(message: String) {
        view?.showMessage(message)
        view?.finishScreen()
    }

    // Only the invalid-code error is shown, and it goes through getErrorMessage so list errors can
    // supply a more specific text.
    private fun handleEmailVerificationError(error: Error) {
        if (error is ApiMessageError && error.code == ErrorCode.EMAIL_VERIFICATION_CODE_INVALID.value) {
            showEmailVerificationInvalid(getErrorMessage(error))
        }
    }

    private fun showEmailVerificationInvalid(message: String) {
        view?.showErrorMessage(message)
        view?.finishScreen()
    }

    private fun showEmailUpdated() {
        view?.showPrompt()
        view?.finishScreen()
    }

    // For list errors, the first non-null value wins among emailVerified, outdatedLink and
    // message. Any other ApiMessageError uses its message directly.
    private fun getErrorMessage(error: ApiMessageError): String {
        return when (error) {
            is ApiMessageListError -> {
                error.emailVerified()
                    ?: error.outdatedLink()
                    ?: error.message
            }
            else -> {
                error.message
            }
        }
    }
}
