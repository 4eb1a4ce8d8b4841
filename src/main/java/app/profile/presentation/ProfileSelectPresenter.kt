/*
 * Drives a profile selection screen through the ProfilesMainView callbacks. On attach it reads the
 * access level, user features and preferred language, then registers for connectivity changes.
 * Under full access it shows the stored user, loads the user from the network, and selects the
 * default profile if none is selected yet. Profile clicks and the create and manage actions first
 * pass a connectivity and subscription check, then switch profiles through the switcher. Failures
 * are sorted by error type and API code into dialogs, maintenance mode or settings, and every Rx
 * subscription is added to the inherited disposables.
 */
package app.profile.presentation

import app.base.BasePresenter
import app.connectivity.ConnectivityMonitor
import app.core.BuildFlags
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.device.UuidProvider
import app.error.toError
import app.lifecycle.LifecycleChecker
import app.tracking.privacyUrl
import app.tracking.termsOfServiceUrl
import app.logging.Logger
import app.util.AppResources
import app.interactor.AccessModeInteractor
import app.interactor.ConfigLoader
import app.interactor.SessionCleaner
import app.interactor.UserTokenProvider
import app.profile.ProfileMapper.toUserProfile
import app.profile.ProfileMapper.toUserProfiles
import app.profile2.CurrentLanguageProvider
import app.profile2.ProfileSwitcher
import app.profile2.UserLoader
import app.search.viewmodel.SearchViewModel
import account.remote.UserRepository
import settings.AccessLevel
import settings.Language2
import app.util.IdleMode
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.UserFeatures
import com.fenrivex.model.common.data.hasActiveSubscription
import com.fenrivex.model.common.data.maxProfileAmount
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * Each collaborator defaults to the container's shared instance and can be replaced by passing an
 * argument. Only analytics is kept directly as a constructor property, and it also serves as the
 * screen handler.
 */
open class ProfileSelectPresenter(
        getAccessModeInteractor: AccessModeInteractor = AppContainer.instance.getAccessModeInteractor,
        userRepository: UserRepository = AppContainer.instance.userRepository,
        logOutInteractor: SessionCleaner = AppContainer.instance.logOutInteractor,
        selectProfileInteractor: ProfileSwitcher = AppContainer.instance.selectProfileInteractor,
        getUserFromNetworkInteractor: UserLoader = AppContainer.instance.getUserFromNetworkInteractor,
        connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
        uuidProvider: UuidProvider = AppContainer.instance.uuidProvider,
        resources: AppResources = AppContainer.instance.resources,
        getPushTokenInteractor: UserTokenProvider = AppContainer.instance.getPushTokenInteractor,
        getAccountLanguageInteractor: CurrentLanguageProvider = AppContainer.instance.getAccountLanguageInteractor,
        private val analytics: ScreenHandler = AppContainer.instance.analytics,
        viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
        lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
        moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : BasePresenter<ProfilesMainView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor),
        ScreenTrackable,
        ConnectivityMonitor.ConnectivityListener {

    private val accessModeInteractor: AccessModeInteractor = getAccessModeInteractor
    private val userRepository: UserRepository = userRepository
    private val logOutInteractor: SessionCleaner = logOutInteractor
    private val selectProfileInteractor: ProfileSwitcher = selectProfileInteractor
    private val getUserFromNetworkInteractor: UserLoader = getUserFromNetworkInteractor
    private val connectivityChecker: ConnectivityMonitor = connectivityChecker
    private val uuidProvider: UuidProvider = uuidProvider
    private val resources: AppResources = resources
    private val pushTokenInteractor: UserTokenProvider = getPushTokenInteractor
    private val accountLanguageInteractor: CurrentLanguageProvider = getAccountLanguageInteractor
    /**
     * Set to true only when a network user load fails with ConnectivityError, and cleared at the
     * start of every load. While it is true, a reconnect under full access retries the load.
     */
    private var needsUserRefetch = false
    /**
     * Replaced in attachView before the connectivity listener is registered, so callbacks never
     * see this initial value from that path.
     */
    private var accessMode: AccessLevel = AccessLevel.TRIAL_ACCESS
    /**
     * Assigned in attachView; reading it earlier, through showUser or the connectivity callback,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var userFeatures: UserFeatures
    private lateinit var accountLanguage: Language2
    private var userFetchDisposable: Disposable? = null
    /**
     * Holds the profile switch in flight, so a new selection disposes the previous one before it
     * starts.
     */
    private var selectProfileDisposable: Disposable? = null
    override val handler: ScreenHandler
        get() = analytics
    override val screen: ScreenName = ScreenName.AccountScreen
    /**
     * These three flags are read once at construction and are exposed only through the open
     * functions below, which subclasses may override.
     */
    private val isAccountLanguageEnabled = BuildFlags.isMockMode
    private val isUuidEnabled = BuildFlags.isStaging
    private val isPushTokenEnabled = BuildFlags.isDebugBuild

    override fun attachView(view: ProfilesMainView) {
        super.attachView(view)
        // These values are read before the listener is added and before applyAccessMode runs,
        // because both paths read accessMode and userFeatures.
        accessMode = accessModeInteractor.getAccessMode()
        userFeatures = userRepository.userFeatures
        accountLanguage = accountLanguageInteractor.getPreferredLanguage()

        // Paired with removeListener in detachView.
        connectivityChecker.addListener(this)
        applyAccessMode()
    }

    override fun detachView() {
        super.detachView()
        connectivityChecker.removeListener(this)
    }

    /**
     * Acts only under full access. If a retry is pending and the connection is back, the network
     * load runs and the ads state is left to its result. Otherwise ads are enabled only when
     * connected with an active subscription, so a lost connection turns them off. Logout
     * visibility is updated in both cases.
     */
    override fun onConnectivityChanged(connected: Boolean) {
        if (accessMode == AccessLevel.FULL_ACCESS) {
            if (connected && needsUserRefetch) {
                fetchUserFromNetwork()
            } else {
                view?.setAdsEnabled(connected && userRepository.user.hasActiveSubscription())
            }
            setLogoutVisible(connected && userFeatures.commonFeatures.logout)
        }
    }

    private fun setLogoutVisible(enable: Boolean) = view?.let { it.setSearchEnabled(enable) }

    /**
     * Trial access shows sign-in and hides the support section. Full access sets logout visibility
     * from validated connectivity and starts the user load. Other levels change nothing here. The
     * id and token steps run at every level, each gated by its own flag.
     */
    private fun applyAccessMode() {
        when (accessMode) {
            AccessLevel.TRIAL_ACCESS ->  {
                view?.showSignIn()
                view?.let { it.showSupportSection(false) }
            }

            AccessLevel.FULL_ACCESS -> {
                setLogoutVisible(connectivityChecker.isValidated() && userFeatures.commonFeatures.logout)
                observeUser()
            }

            else -> {
            }
        }

        if(isUuidEnabledFlag())
        {
            view?.updateFirebaseId(uuidProvider.getUuid())
        }

        if(isPushTokenEnabledFlag())
        {
            // A null token is sent as an empty string.
            view?.registerDevice(pushTokenInteractor.getUserToken().orEmpty())
        }
    }

    open fun isAccountLanguageChangeEnabled(): Boolean = isAccountLanguageEnabled
    open fun isUuidEnabledFlag(): Boolean = isUuidEnabled
    open fun isPushTokenEnabledFlag(): Boolean = isPushTokenEnabled

    /**
     * Reads the stored user first. On success it shows that user with the ads flag off, then loads
     * from the network; on error it goes straight to the network load. Either path ends in exactly
     * one network load.
     */
    private fun observeUser() {
        userRepository.fetchUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { fetchUserFromNetwork() }, onSuccess = {
                    showUser(it, false)
                    fetchUserFromNetwork()
                }).addTo(disposables)
    }

    /**
     * Used after a failed switch to put the highlight back on the repository's current profile.
     */
    private fun showActiveProfile() {
        val profile = toUserProfile(userRepository.currentProfile)
        view?.highlightProfile(profile)
    }

    /**
     * Support visibility is turned on for the length of the load and turned off on success or in
     * handleUserFetchError. The retry flag is cleared before the request so that a new
     * connectivity failure can set it again.
     */
    private fun fetchUserFromNetwork() {
        view?.setSupportVisible(true)
        needsUserRefetch = false
        userFetchDisposable = getUserFromNetworkInteractor.loadUser()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = { handleUserFetchError(it.toError()) }, onSuccess = { user ->
                        view?.setSupportVisible(false)
                        showUser(user, user.hasActiveSubscription())
                        selectMainProfileIfNeeded()
                    }).addTo(disposables)
    }

    /**
     * Runs after each successful network load. It switches to the default profile without
     * navigating home, and only when no profile has been selected yet.
     */
    private fun selectMainProfileIfNeeded() {
        if (!userRepository.hasSelectedProfile()) {
            selectProfile(userRepository.defaultProfile, false)
        }
    }

    /**
     * enableSelection drives only the ads flag: it is false for the stored user and the
     * subscription state for the network user. Back, swipe, notifications and analytics are always
     * re-enabled here, which undoes showMaintenanceScreen.
     */
    private fun showUser(user: User, enableSelection: Boolean) {
        val profile = toUserProfile(userRepository.currentProfile)
        view?.showSelectedProfile(profile)
        view?.showProfiles(toUserProfiles(user.profiles, user.maxProfileAmount()), profile)
        view?.setNotificationsEnabled(true)
        view?.setAdsEnabled(enableSelection)
        view?.setBackEnabled(true)
        view?.setSwipeEnabled(true)
        view?.setAnalyticsEnabled(true)
        view?.showSupportSection(userFeatures.commonFeatures.myAccount )
        view?.setPremiumBadgeVisible(userFeatures.commonFeatures.settings)
        view?.setToolbarVisible(userFeatures.commonFeatures.support )
        view?.updateSupportView(user.id, user.country)
        view?.showPlansBanner(userFeatures.commonFeatures.logout)
    }

    /**
     * Without validated connectivity it only dismisses the dialog. With connectivity but no active
     * subscription it navigates to the trial expired screen. Only when both checks pass does the
     * action run.
     */
    open fun checkSubscriptionThen(successAction: () -> Unit) {
        if (!connectivityChecker.isValidated()) {
            view?.dismissDialog()
        } else if (!userRepository.user.hasActiveSubscription()) {
            view?.navigateToTrialExpired(IdleMode)
        } else {
            successAction()
        }
    }

    fun checkLanguageUpdate() {
        if (connectivityChecker.isValidated()) {
            // Computed before the session is cleared. It is true when the version name does not
            // contain the app id.
            val languageHasChanged = !resources.getVersionName().contains(resources.getAppId())
            logOutInteractor.clearUserSession()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onComplete = { showLanguageChange(languageHasChanged) })
                .addTo(disposables)
        } else {
            view?.dismissDialog()
        }
    }

    /**
     * The account language flag chooses between notifying the view and letting it restart.
     */
    private fun showLanguageChange(willLanguageChange: Boolean) {
        if (isAccountLanguageChangeEnabled()) {
            view?.notifyLanguageChanged(willLanguageChange)
        } else {
            view?.restartIfLanguageChanged(willLanguageChange)
        }
    }

    fun onCreateProfileClick() {
        checkSubscriptionThen {
            view?.openCreateProfile()
        }
    }

    fun onManageProfilesClick() {
        checkSubscriptionThen {
            view?.showEmptyState()
        }
    }

    fun onSettingsClick() {
        if (!connectivityChecker.isValidated()) {
            view?.dismissDialog()
        } else {
            view?.finishScreen()
        }
    }

    fun openPrivacyPolicy() {
        view?.openUrl(resources.getVersionName().privacyUrl())
    }

    fun openTermsOfUse() {
        view?.openUrl(resources.getVersionName().termsOfServiceUrl())
    }

    /**
     * The profile is highlighted at once, before the switch completes. If the switch fails,
     * doOnError restores the highlight of the current profile.
     */
    fun onProfileClick(profile: Profile) {
        checkSubscriptionThen {
            view?.highlightProfile(toUserProfile(profile))
            selectProfile(profile, true)
        }
    }

    private fun selectProfile(profile: Profile, showHome: Boolean) {
        // Returns early without a view, because the switcher takes the view as an argument.
        val view = view?: return
        selectProfileDisposable?.dispose()
        selectProfileDisposable =  selectProfileInteractor
                    .switchProfile(profile, view)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { showActiveProfile() }
                    .subscribeBy(onError = {
                        handleProfileSelectError(it.toError(), profile)
                    }, onComplete = {
                        this.view?.highlightProfile(toUserProfile(profile))
                        if (showHome) this.view?.showHome()
                    })
                    .addTo(disposables)
    }

    /**
     * A ConnectivityError dismisses the dialog and marks a retry for the next reconnect. API
     * message errors are mapped by code, and all other errors show a generic error. Support
     * visibility is turned off in every branch.
     */
    private fun handleUserFetchError(error: Error) {
        Logger.log("User fetching is failed with error: $error")
        when (error) {
            is ConnectivityError -> {
                view?.dismissDialog()
                needsUserRefetch = true
            }
            is ApiMessageError -> handleApiMessageError(error)
            else -> view?.showError()
        }
        view?.setSupportVisible(false)
    }

    private fun handleProfileSelectError(error: Error, profile: Profile) {
        Logger.log("Profile selection is failed with error: $error")
        // An unverified profile email gets its own rate prompt plus the profile details. Every
        // other failure goes through the general selection error path.
        if (error is ApiMessageError && error.code == ErrorCode.PROFILE_EMAIL_IS_NOT_VERIFIED.value) {
            showEmailVerificationRequired(profile)
        } else {
            handleSelectError(error)
        }
    }

    private fun showEmailVerificationRequired(profile: Profile) {
        view?.showRatePrompt()
        view?.showProfileDetails(toUserProfile(profile))
    }

    /**
     * Used for user loading. Codes without a mapping show a generic error.
     */
    private fun handleApiMessageError(error: ApiMessageError) {
        when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> showMaintenanceScreen()
            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> view?.showEshelf()
            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value -> view?.showEshelf()
            else -> view?.showError()
        }
    }

    /**
     * The selection variant always shows the rate prompt first. Codes without a mapping open
     * settings instead of showing an error.
     */
    private fun handleApiErrorOnSelect(error: ApiMessageError) {
        view?.showRatePrompt()
        when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> showMaintenanceScreen()
            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> view?.showEshelf()
            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value -> view?.showEshelf()
            else -> view?.openSettings()
        }
    }

    private fun handleSelectError(error: Error) {
        when (error) {
            is ConnectivityError -> view?.dismissDialog()
            is ApiMessageError -> handleApiErrorOnSelect(error)
            else -> view?.openSettings()
        }
    }

    /**
     * Turns off back, notifications, ads, swipe and analytics, then calls onRetry. Only a later
     * showUser turns them back on.
     */
    private fun showMaintenanceScreen() {
        view?.setBackEnabled(false)
        view?.setNotificationsEnabled(false)
        view?.setAdsEnabled(false)
        view?.setSwipeEnabled(false)
        view?.setAnalyticsEnabled(false)
        view?.onRetry()
    }

}
