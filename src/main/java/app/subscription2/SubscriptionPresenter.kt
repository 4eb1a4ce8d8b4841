/*
 * Drives a subscription and trial screen where the constructor mode picks the analytics screen
 * name and seeds currentMode, which decides the panel shown when a view attaches. The overridden
 * action-required callbacks move currentMode through setMode, which re-reports the screen and asks
 * the view to show the trial for the new mode. User actions start Rx requests (email resend, web
 * reactivation, profile switch, language update) whose outcomes come back as view calls. Loading
 * is kept in a field so a re-attached view gets the same spinner state, and every subscription is
 * added to the base presenter's disposables.
 */
package app.subscription2

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import analytics.events.ScreenName.CandylandSelectSubscriptionScreen
import analytics.events.ScreenName.EmailConfirmationScreen
import analytics.events.ScreenName.LimitedEditionTrialExpiredScreen
import analytics.events.ScreenName.NonRenewingSubscriptionScreen
import analytics.events.ScreenName.ReactivateSubscriptionScreen
import analytics.events.ScreenName.TrialExpiredScreen
import app.base.BasePresenter
import errors.ErrorMapper
import app.interactor.ConfigLoader
import app.interactor.LanguageChangeInteractor
import app.interactor.ReactivateSubscriptionInteractor
import app.lifecycle.LifecycleChecker
import app.logging.Logger
import app.profile2.ProfileSwitcher
import app.search.viewmodel.SearchViewModel
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.Config
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.hasCandylandSubscription
import com.fenrivex.model.common.data.hasMoreThanOneProfile
import com.fenrivex.model.common.data.hasPurchasedSubscription
import com.fenrivex.model.common.data.isCandylandBuySubscription
import com.fenrivex.model.common.data.isCandylandConfirmEmail
import com.fenrivex.model.common.data.isCandylandRegister
import com.fenrivex.model.common.data.isLimitedEditionBuySubscription
import com.fenrivex.model.common.data.isLimitedEditionReactivate
import com.fenrivex.model.common.data.isLimitedEditionSubcriptionBenefits
import app.util.ActiveMode
import app.util.AppMode
import app.util.ErrorMode
import app.util.IdleMode
import app.util.LimitedCPOEditionExpiredMode
import app.util.LimitedEditionExpiredMode
import app.util.LoadingMode
import app.util.PaymentReactivationMode
import app.util.ReadyMode
import app.util.RestoredMode

/**
 * Collaborators default to the AppContainer singleton's instances, so only initMode must be passed
 * and any other dependency can be swapped by the caller.
 */
open class SubscriptionPresenter(
    private val initMode: AppMode,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val updateProfileLanguageInteractor: LanguageChangeInteractor = AppContainer.instance.updateProfileLanguageInteractor,
    private val selectProfileInteractor: ProfileSwitcher = AppContainer.instance.selectProfileInteractor,
    private val reactivateWebSubscriptionInteractor: ReactivateSubscriptionInteractor = AppContainer.instance.reactivateWebSubscriptionInteractor,
    private val analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : BasePresenter<SubscriptionView2>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor), ScreenTrackable {

    /**
     * Supplies ScreenTrackable with the analytics handler and a screen name derived from initMode.
     */
    override val handler get() = analytics

    override val screen get() = trackingScreen

    /**
     * Handles of the in-flight resend and reactivation requests, checked or disposed before a new
     * request starts so at most one of each runs.
     */
    private var languageSubscription: Disposable? = null
    private var reactivateSubscription: Disposable? = null

    /**
     * Last loading state, replayed by attachView so a view attached mid-request still shows
     * progress.
     */
    private var loading: Boolean = false

    /**
     * Starts as initMode and changes only through setMode; attachView, onActionRequired and
     * onActionRequiredChanged read it.
     */
    private var currentMode: AppMode = initMode

    /**
     * Based on initMode, not currentMode, so the reported screen stays the same after setMode
     * changes the mode. As an expression with no else, the when must list every AppMode subtype;
     * ReadyMode, LoadingMode and both expired modes share one screen.
     */
    private val trackingScreen: ScreenName
        get() = when (initMode) {
            is IdleMode -> TrialExpiredScreen
            is ActiveMode -> EmailConfirmationScreen
            is ErrorMode -> CandylandSelectSubscriptionScreen

            is RestoredMode -> NonRenewingSubscriptionScreen
            is ReadyMode,
            is LoadingMode,
            is LimitedEditionExpiredMode,
            is LimitedCPOEditionExpiredMode -> LimitedEditionTrialExpiredScreen

            is PaymentReactivationMode -> ReactivateSubscriptionScreen
        }

    /**
     * Runs the base start first, then openScreen; setMode calls openScreen again on each mode
     * change.
     */
    override fun onStart() {
        super<BasePresenter>.onStart()
        openScreen()
    }

    /**
     * Shows the retry dialog once the required action is cleared (null) while the user holds a
     * purchased or Candyland subscription and the mode is not one that isExpiredMode lists.
     * Example: in ErrorMode with a purchased subscription, a null action shows the dialog; in
     * ReadyMode it does not.
     */
    override fun onActionRequiredChanged(actionRequired: String?) {
        super.onActionRequiredChanged(actionRequired)
        val config: Config = userRepository.config
        val user: User = userRepository.user

        val hasSubscription = user.hasPurchasedSubscription(config) || user.hasCandylandSubscription(config)
        if (actionRequired == null && hasSubscription && !isExpiredMode(currentMode)) {
            view?.showRetryDialog()
        }
    }

    /**
     * Only the first branch whose whole condition holds runs. Each guard skips a target mode that
     * is already current, so setMode does not re-report the screen or re-show the trial, and such
     * an action falls through to the later checks. The register action opens registration instead
     * of changing mode.
     */
    override fun onActionRequired(actionRequired: String) {
        when {
            actionRequired.isCandylandBuySubscription() && currentMode !is ErrorMode -> setMode(ErrorMode)
            actionRequired.isCandylandConfirmEmail() && currentMode !is ActiveMode -> setMode(ActiveMode)
            actionRequired.isCandylandRegister() && currentMode !is IdleMode -> view?.openRegistration()

            actionRequired.isLimitedEditionSubcriptionBenefits() && currentMode !is RestoredMode -> setMode(RestoredMode)
            actionRequired.isLimitedEditionBuySubscription() && currentMode !is LoadingMode -> setMode(LoadingMode)
            actionRequired.isLimitedEditionReactivate() && currentMode !is ReadyMode -> setMode(ReadyMode)
        }
    }

    /**
     * Reapplies the stored loading flag to the new view, then shows the panel for currentMode. The
     * explicit casts are needed because currentMode is a var property, which Kotlin will not
     * smart-cast.
     */
    override fun attachView(view: SubscriptionView2) {
        super.attachView(view)
        setLoading(loading)

        when (currentMode) {
            is IdleMode -> this.view?.showRegister()
            is ActiveMode -> this.view?.showReCkeckEmail()
            is ErrorMode -> this.view?.showCandyland()
            is RestoredMode -> this.view?.showLimitedEditionBenefits()
            is LoadingMode -> this.view?.showBuyLimitedEdition()
            is ReadyMode -> this.view?.showLimitedEditionReactivate()
            is LimitedEditionExpiredMode -> this.view?.showLimitedEditionExpired((currentMode as LimitedEditionExpiredMode).groupName)
            is LimitedCPOEditionExpiredMode -> this.view?.showCpoExpired((currentMode as LimitedCPOEditionExpiredMode).externalUrl, (currentMode as LimitedCPOEditionExpiredMode).internalTrackingUrl, (currentMode as LimitedCPOEditionExpiredMode).groupName)
            is PaymentReactivationMode -> this.view?.showPaymentReactivation((currentMode as PaymentReactivationMode).paymentMethod)
        }
    }

    /**
     * If the current profile is listed, its language is updated and the user goes to main;
     * otherwise a user with more than one profile picks one, and a single-profile user is switched
     * to the default profile.
     */
    fun checkProfileOnStart() {
        if (userRepository.isCurrentProfileListed) updateProfileLanguage()
        else handleUser(userRepository.user)
    }

    /**
     * Empty strings are skipped; a blank string such as spaces is still opened.
     */
    fun openTrackingUrl(internalTrackingUrl: String) {
        if (internalTrackingUrl.toCharArray().isNotEmpty())
            view?.openUrl(internalTrackingUrl)
    }

    fun onClose() {
        view?.navigateToMain()
    }

    fun openHelp() {
        view?.showHelp()
    }

    /**
     * "android" opens Google Play, "ios" is ignored, and any other value, including an empty
     * string, reactivates through the web interactor.
     */
    fun onPaymentMethodSelected(paymentMethod: String) {
        when (paymentMethod) {
            "android" -> view?.openGooglePlay()
            "ios" -> {
            }
            else -> reactivateSubscription()
        }
    }

    fun navigateToSelectProfile() {
        view?.openRegistration()
    }

    /**
     * Sends resendEmailVerification; a failure is mapped and shown as a connectivity or generic
     * error, and the success value is shown through showMessage.
     */
    fun subscribeToLanguage() {
        // A new request starts only when none is running (null or disposed). Loading stays on until one of the
        // two callbacks clears it.
        if (languageSubscription?.isDisposed != false) {
            setLoading(true)
            languageSubscription = userRepository.resendEmailVerification()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    { showConnectionOrGenericError(ErrorMapper.map(it)) },
                    { showMessage(it) }
                )
                .addTo(disposables)
        }
    }

    /**
     * Changing mode re-reports the screen and shows the trial panel for the target mode; it does
     * not call the per-mode show methods that attachView uses.
     */
    private fun setMode(targetMode: AppMode) {
        currentMode = targetMode
        openScreen()
        view?.showAccessTrial(targetMode)
    }

    /**
     * More than one profile sends the user to profile selection; otherwise the repository's
     * default profile is switched to.
     */
    private fun handleUser(user: User) {
        if (user.hasMoreThanOneProfile()) view?.showSelectProfile()
        else selectDefaultProfile(userRepository.defaultProfile)
    }

    /**
     * Besides the two expired modes, LoadingMode, RestoredMode and ReadyMode also count, so
     * onActionRequiredChanged suppresses the retry dialog in all five.
     */
    private fun isExpiredMode(mode: AppMode): Boolean =
        mode is LimitedCPOEditionExpiredMode ||
                mode is LimitedEditionExpiredMode ||
                mode is LoadingMode ||
                mode is RestoredMode ||
                mode is ReadyMode

    /**
     * Maps API errors to their message, connectivity errors to the connection notice and
     * everything else to the generic notice, then clears loading; used for reactivation failures.
     */
    private fun showError(error: Error) {
        when (error) {
            is ApiMessageError -> view?.showApiError(error.message)
            is ConnectivityError -> view?.showConnectionError()
            else -> view?.showGenericError()
        }
        setLoading(false)
    }

    /**
     * Runs when reactivation completes: clears loading and shows the retry dialog.
     */
    private fun handleRetry() {
        setLoading(false)
        view?.showRetryDialog()
    }

    /**
     * Like showError but without the API-message case, so an ApiMessageError gets the generic
     * notice; used for the resend request.
     */
    private fun showConnectionOrGenericError(error: Error) {
        when (error) {
            is ConnectivityError -> view?.showConnectionError()
            else -> view?.showGenericError()
        }
        setLoading(false)
    }

    /**
     * Displays the resend result through showErrorMessage and clears loading.
     */
    private fun showMessage(message: String) {
        view?.showErrorMessage(message)
        setLoading(false)
    }

    /**
     * Disposing the previous handle first means a repeat tap cancels the earlier call rather than
     * running two; loading stays on until showError or handleRetry clears it.
     */
    private fun reactivateSubscription() {
        reactivateSubscription?.dispose()
        setLoading(true)
        reactivateSubscription = reactivateWebSubscriptionInteractor.reactivateSubscription()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                { showError(ErrorMapper.map(it)) },
                { handleRetry() }
            ).addTo(disposables)
    }

    /**
     * Needs an attached view, since the view is passed to switchProfile; with none, nothing
     * happens. Failure is logged and falls back to profile selection, and success goes to main.
     */
    private fun selectDefaultProfile(profile: Profile) {
        val currentView = view ?: return
        selectProfileInteractor.switchProfile(profile, currentView)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                {
                    Logger.log("Select default user's profile failed with a reason: ${it.localizedMessage}. Navigating to Select Profile screen.")
                    view?.showSelectProfile()
                },
                { view?.navigateToMain() }
            ).addTo(disposables)
    }

    /**
     * Stores the flag before pushing it so attachView can replay it to a later view.
     */
    private fun setLoading(loading: Boolean) {
        this.loading = loading
        view?.setLoading(this.loading)
    }

    /**
     * Like selectDefaultProfile, this returns without a view. Failure is only logged, so the
     * screen stays put, and completion goes to main. There is no observeOn here, so the callbacks
     * run on whatever thread the interactor completes on.
     */
    private fun updateProfileLanguage() {
        val currentView = view ?: return
        val profile = userRepository.currentProfile
        updateProfileLanguageInteractor.execute(profile, currentView)
            .subscribeBy(
                onError = { Logger.log("Update profile language failed with a reason: ${it.localizedMessage}.") },
                onComplete = { view?.navigateToMain() }
            ).addTo(disposables)
    }

}
