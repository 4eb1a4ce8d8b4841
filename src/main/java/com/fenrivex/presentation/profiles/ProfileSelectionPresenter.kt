/*
 * Drives a profile screen that runs in a select mode or a manage mode, and turns a profile choice
 * into a route to a deep link, home, plans or an error view. On attach it sets up the view for the
 * current mode, subscribes to the repository's profile list paired with its current profile, and
 * starts a network fetch whose success value is never passed to the view; only the loading flag is
 * cleared. Profile switches, account language changes and subscription reactivation are Rx chains
 * observed on the main thread and added to the inherited disposables. Failures are mapped by
 * ErrorMapper and dispatched by error type and API code to view methods.
 */
package com.fenrivex.presentation.profiles

import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.deeplink.DeepLinkParams
import app.deeplink.needsLanguageSwitch
import app.interactor.ChangeAccountLanguageInteractor
import app.interactor.ConfigLoader
import app.interactor.DeepLinkRouter
import app.interactor.ReactivateSubscriptionInteractor
import app.interactor.ReaderNavigator
import app.interactor.SubscriptionStatusProvider
import app.interactor.SubscriptionType
import app.lifecycle.LifecycleChecker
import app.profile.ProfileMapper
import app.profile2.CurrentLanguageProvider
import app.profile2.ProfilesLoader
import app.profile2.ProfileSwitcher
import app.search.viewmodel.SearchViewModel
import account.remote.UserRepository
import com.fenrivex.AppContainer
import errors.ErrorMapper
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.isFenrivexSingleProfileUser
import app.logging.Logger
import app.base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.combineLatest
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import settings.Language2

/**
 * Presenter of the profiles screen: shows the user's profiles, selects a profile
 * and switches between the select and manage modes.
 */
open class ProfileSelectionPresenter(
    private val initialMode: ProfileModes.ProfileMode = ProfileModes.ProfileMode.SELECT,
    private val deepLinkParams: DeepLinkParams?,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val selectProfileInteractor: ProfileSwitcher = AppContainer.instance.selectProfileInteractor,
    private val getProfilesFromNetworkInteractor: ProfilesLoader = AppContainer.instance.getProfilesFromNetworkInteractor,
    private val getAccountLanguageInteractor: CurrentLanguageProvider = AppContainer.instance.getAccountLanguageInteractor,
    private val updateAccountLanguageInteractor: ChangeAccountLanguageInteractor = AppContainer.instance.updateAccountLanguageInteractor,
    private val navigateFromDeepLinkInteractor: DeepLinkRouter = AppContainer.instance.navigateFromDeepLinkInteractor,
    private val getSubscriptionStateInteractor: SubscriptionStatusProvider = AppContainer.instance.getSubscriptionStateInteractor,
    private val reactivateWebSubscriptionInteractor: ReactivateSubscriptionInteractor = AppContainer.instance.reactivateWebSubscriptionInteractor,
    private val analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor,
) : BasePresenter<ProfileSelectionView>(
    viewDataRepository,
    lifecycleChecker,
    moveToForegroundInteractor
),
    ScreenTrackable {

    // Holds the running profile switch so that selectAndNavigate and selectProfile can dispose a
    // switch still in flight before starting a new one.
    private var selectionDisposable: Disposable? = null
    // Overwritten on every loadProfiles call; the chain is also added to disposables.
    private var profilesDisposable: Disposable? = null
    private var accountLanguageDisposable: Disposable? = null
    // Lets observeReactivateSubscription cancel a reactivation that is still running before it
    // starts another.
    private var reactivateDisposable: Disposable? = null


    // openScreen runs after super.onStart, and the screen it reports is read from currentMode at
    // that moment.
    override fun onStart() {
        super.onStart()
        openScreen()
    }

    // Current mode that determines which screen should be shown by current presenter
    private var currentMode: ProfileModes.ProfileMode = initialMode

    // Computed on every read, so it follows currentMode after setTargetMode; the when covers both
    // enum values, so a new mode needs its own case here.
    override val screen: ScreenName
        get() = when (currentMode) {
            ProfileModes.ProfileMode.SELECT -> ScreenName.SelectProfileScreen
            ProfileModes.ProfileMode.MANAGE -> ScreenName.ManageProfilesScreen
        }


    // super.attachView comes first so that this.view is set before setupViews; the updates
    // subscription starts before the fetch, and each attach adds one more such subscription to
    // disposables.
    override fun attachView(view: ProfileSelectionView) {
        super.attachView(view)
        this.view?.setupViews(currentMode)
        observeProfileUpdates()
        loadProfiles()
    }

    // currentMode is assigned before openScreen runs, so the screen it tracks is already the
    // target mode.
    fun setTargetMode(targetMode: ProfileModes.ProfileMode) {
        // Tracking happens before the view is told about the new mode.
        currentMode = targetMode
        openScreen()
        view?.onModeChanged(targetMode)
    }

    // Returns true and switches back only when the presenter opened in SELECT and is now in
    // MANAGE; with initialMode MANAGE it always returns false and changes nothing.
    fun returnToSelectMode(): Boolean {
        val isSelectionFlow = initialMode == ProfileModes.ProfileMode.SELECT
        val inManageMode = currentMode == ProfileModes.ProfileMode.MANAGE
        return if (isSelectionFlow && inManageMode) {
            setTargetMode(ProfileModes.ProfileMode.SELECT)
            true
        } else {
            false
        }
    }

    fun getDeepLinkParams(): DeepLinkParams? = deepLinkParams

    // The loading flag is set here and cleared on both success and error; the fetch runs on the io
    // scheduler and its result is handled on the main thread.
    fun loadProfiles() {
        view?.setLoading(true)
        profilesDisposable = getProfilesFromNetworkInteractor.fetchProfiles()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { view?.setLoading(false); logFetchProfilesFailure(ErrorMapper.map(it)) },
                onSuccess = { view?.setLoading(false) }
            )
            .addTo(disposables)
    }

    // A user matching isFenrivexSingleProfileUser is sent to plans; any other user goes to the new
    // profile screen.
    fun handleSingleProfileUser() {
        val user = userRepository.user
        if (user.isFenrivexSingleProfileUser()) {
            view?.openPlans()
        } else {
            view?.openNewProfile()
        }
    }

    fun routeByPlatform() {
        // "android" opens the subscriptions screen, "ios" does nothing, and any other payment
        // method, null included, starts a subscription reactivation.
        when (getSubscriptionStateInteractor.getSubscriptionInfo().paymentMethod) {
            "android" -> view?.openSubscriptions()
            "ios" -> {}
            else -> observeReactivateSubscription()
        }
    }

    override val handler: ScreenHandler get() = analytics

    // Without an attached view this returns at once; the same view is passed to switchProfile.
    // doOnError runs before the subscriber's onError, so the repository's current profile is shown
    // as selected again before the error is handled.
    fun selectAndNavigate(profile: Profile) {
        val view: ProfileSelectionView = view ?: return
        selectionDisposable?.dispose()
        selectionDisposable = selectProfileInteractor.switchProfile(profile, view)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { showCurrentProfile() }
            .subscribeBy(
                onError = { error -> handleProfileSelectionError(ErrorMapper.map(error), profile) },
                onComplete = { handleDeepLink() })
            .addTo(disposables)
    }


    // Private methods

    private fun handleDeepLink() {
        // Runs only after a successful switch; with no view nothing is navigated.
        val view: ProfileSelectionView = view ?: return

        val userAccountLanguage = getAccountLanguageInteractor.getPreferredLanguage()
        val features = userRepository.userFeatures
        // With null params the view opens home; otherwise params that need a language switch show
        // the change-language dialog with their account language, and the rest are routed with the
        // user's features.
        deepLinkParams?.let { params ->
            if (params.needsLanguageSwitch(userAccountLanguage)) {
                view.showChangeContentLanguageDialog(params.accountLanguage!!)
            } else {
                navigateFromDeepLinkInteractor.routeDeepLink(params, view, features)
            }
        } ?: view.openHome()
    }

    // Called after an account language change: non-null params are routed through
    // navigationDelegate, while null params make the view navigate back.
    private fun navigateToDeepLink(params: DeepLinkParams?, navigationDelegate: ReaderNavigator) {
        if (params != null) {
            val features = userRepository.userFeatures
            navigateFromDeepLinkInteractor.routeDeepLink(params, navigationDelegate, features)
        } else {
            view?.navigateBack()
        }
    }

    // The verify-mail info is shown first, then another switch runs through selectProfile.
    private fun handleUnverifiedProfile(unverifiedProfile: Profile) {
        view?.showVerifyMailInfo()
        selectProfile(unverifiedProfile)
    }

    // An ApiMessageError goes on to the per-code dispatch, a ConnectivityError shows no
    // connectivity, and any other error shows no data.
    private fun handleGeneralError(error: Error) = when (error) {
        is ApiMessageError -> handleApiMessageError(error)
        is ConnectivityError -> view?.showNoConnectivity()
        else -> view?.showNoData()
    }

    private fun logFetchProfilesFailure(error: Error) {
        Logger.error("Profiles fetching is failed with error: $error")
        handleGeneralError(error)
    }

    // Unlike handleGeneralError, an ApiMessageError here shows its message text rather than being
    // dispatched by code; reactivation and language-change failures use this path.
    private fun showErrorMessage(error: Error) {
        when (error) {
            is ApiMessageError -> view?.showApiError(error.message)
            is ConnectivityError -> view?.showNoConnectivity()
            else -> view?.showNoData()
        }
    }

    private fun handleProfileSelectionError(error: Error, profile: Profile) {
        Logger.error("Profile selection is failed with error: $error")
        when {
            // Only an ApiMessageError whose code equals PROFILE_EMAIL_IS_NOT_VERIFIED takes the
            // unverified path; for example, a ConnectivityError with the same profile falls
            // through to the no-connectivity view.
            error is ApiMessageError && error.code == ErrorCode.PROFILE_EMAIL_IS_NOT_VERIFIED.value ->
                handleUnverifiedProfile(profile)

            else -> handleGeneralError(error)
        }
    }

    // On completion the profile list is fetched again; a failure shows a message through
    // showErrorMessage.
    private fun observeReactivateSubscription() {
        reactivateDisposable?.dispose()
        reactivateDisposable = reactivateWebSubscriptionInteractor.reactivateSubscription()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onComplete = { loadProfiles() }, // Reload profiles on success
                onError = { error -> showErrorMessage(ErrorMapper.map(error)) }
            )
            .addTo(disposables)
    }

    // Selects the profile stored in the repository and then reports that profile as selected
    private fun selectProfile(profile: Profile) {
        val view: ProfileSelectionView = view ?: return
        selectionDisposable?.dispose()
        // This selects the repository's selected profile, not the given one. The repository's
        // profile is also the one shown as selected on completion.
        selectionDisposable = selectProfileInteractor.switchProfile(userRepository.currentProfile, view)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { showCurrentProfile() }
            .subscribeBy(
                onComplete = { showCurrentProfile() },
                onError = { err -> handleGeneralError(ErrorMapper.map(err)) }
            )
            .addTo(disposables)
    }

    // Maps the repository's current profile into the view's profile model.
    private fun showCurrentProfile() {
        view?.setSelectedProfile(ProfileMapper.toUserProfile(userRepository.currentProfile))
    }

    // The return type is Unit? because every branch is a safe call on view, which yields null when
    // no view is attached; codes not listed here show no data.
    private fun handleApiMessageError(error: ApiMessageError): Unit? {
        return when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> view?.showMaintenance()

            ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value, ErrorCode.NO_ACTIVE_SUBSCRIPTION.value ->
                handleNoActiveSubscription()

            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> view?.showErrorState()

            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value, ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value ->
                view?.showBlockedStatus()

            else ->
                view?.showNoData()
        }
    }

    // Reached for the no-plan and no-active-subscription codes: if the subscription info type is
    // ACTIVE the error state is shown, otherwise plans are opened.
    private fun handleNoActiveSubscription() {
        when {
            getSubscriptionStateInteractor.getSubscriptionInfo().type == SubscriptionType.ACTIVE ->
                view?.showErrorState()

            else -> view?.openPlans()
        }
    }

    // combineLatest emits only after both streams have emitted once, then on each change of
    // either, pairing the latest mapped list with the latest current profile. An error is only
    // logged and ends the stream. The subscription is kept only in disposables, not in a field.
    private fun observeProfileUpdates() {
        userRepository.observeProfiles()
            .map { ProfileMapper.toListItems(it) }
            .combineLatest(userRepository.observeCurrentProfile())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Logger.error("Subscription on profile updates is failed with error: $it") },
                onNext = { view?.showProfiles(it.first, ProfileMapper.toUserProfile(it.second)) }
            )
            .addTo(disposables)
    }

    // Without an attached view nothing is changed.
    fun changeAccountLanguage(accountLanguage: Language2) {
        val view: ProfileSelectionView = view ?: return
        // The result is observed on the main thread. onComplete navigates with the stored deep
        // link params, or shows the deep link error when they are null.
        accountLanguageDisposable = updateAccountLanguageInteractor
            .changeAccountLanguage(accountLanguage, view)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onComplete = {
                navigateToDeepLink(getDeepLinkParams(), view)
            }, onError = { error -> showErrorMessage(ErrorMapper.map(error)) })
            .addTo(disposables)
    }

    // The companion named ProfileModes holds the mode enum that the constructor default and
    // currentMode refer to.
    companion object ProfileModes {
        enum class ProfileMode {
            SELECT,
            MANAGE
        }
    }
}
