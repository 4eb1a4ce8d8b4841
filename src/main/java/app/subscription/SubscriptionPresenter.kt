/*
 * Runs a subscription purchase screen. Attaching the view connects to the billing service, then
 * loads plans and shows details for the first plan; buy, restore and retry actions then go through
 * chains of Rx calls. Three fields carry shared state. selectedPlanDetails is set by handlePlan
 * and gates restore and the error variants. originalJson is stored by startPurchase and replayed
 * after a user or profile refresh. hasActiveSubscription is set once billing connects and decides
 * which purchase or restore buttons are enabled. Every async result is observed on the Android
 * main thread, and almost every failure is funnelled through processError, which picks a view
 * state and then resets loading, actions and retry.
 */
package app.subscription

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import billing.BillingService
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.ApiError
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.Plan
import com.fenrivex.model.common.data.PlanDetails
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.PurchaseDetails
import com.fenrivex.model.common.data.SubscriptionDetails
import com.fenrivex.model.common.data.ThrowableError
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.hasCandylandSubscription
import com.fenrivex.model.common.data.hasMoreThanOneProfile
import com.fenrivex.model.common.data.toSubscriptionDetails
import errors.ErrorMapper
import analytics.events.ScreenName
import app.interactor.ConfigLoader
import app.interactor.LanguageChangeInteractor
import app.interactor.UserRefresher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import app.lifecycle.LifecycleChecker
import app.logging.Logger
import app.base.BasePresenter
import subscription.SubscriptionView
import app.profile2.ProfileSwitcher
import purchase.FinishSubscriptionPurchaseInteractor
import purchase.SubscriptionDetailsInteractor
import purchase.VerifyPurchaseTokenInteractor
import app.reference.ReferenceRepository
import app.search.viewmodel.SearchViewModel

/**
 * Each collaborator defaults to the matching member of AppContainer.instance, so a caller can swap
 * any of them by passing its own instance.
 */
open class SubscriptionPresenter(
    private val datasRepository: ReferenceRepository = AppContainer.instance.datasRepository,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val getSubscriptionDetailsInteractor: SubscriptionDetailsInteractor = AppContainer.instance.getSubscriptionDetailsInteractor,
    private val billingProvider: BillingService = AppContainer.instance.billingProvider,
    private val verifyPurchaseTokenInteractor: VerifyPurchaseTokenInteractor = AppContainer.instance.verifyPurchaseTokenInteractor,
    private val loggedInUserInteractor: UserRefresher = AppContainer.instance.loggedInUserInteractor,
    private val selectProfileInteractor: ProfileSwitcher = AppContainer.instance.selectProfileInteractor,
    private val finishSubscriptionPurchaseInteractor: FinishSubscriptionPurchaseInteractor = AppContainer.instance.finishSubscriptionPurchaseInteractor,
    private val updateProfileLanguageInteractor: LanguageChangeInteractor = AppContainer.instance.updateProfileLanguageInteractor,
    private val analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : BasePresenter<SubscriptionView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor), BillingService.BillingListener, ScreenTrackable {

    // Holds only the plans request, so a repeated loadPlans call cancels the previous one; that
    // request is also added to disposables.
    private var disposable: Disposable? = null
    override val screen: ScreenName = ScreenName.SelectSubscriptionScreen
    // Holds the first details entry of the first plan once plans load. While it is null, restore
    // fails at once and the error helpers show their no-plans variants.
    private var selectedPlanDetails: PlanDetails? = null
    // Receipt string passed to startPurchase; checkUserSubscription and reloadSelectedProfile
    // launch the billing flow with it.
    private var originalJson: String? = null
    // Starts true and is overwritten with billingProvider.isReady() after the billing connection
    // completes. When true, purchase buttons are disabled and restore is enabled.
    private var hasActiveSubscription: Boolean = true

    override fun onStart() = Unit

    override fun onActionRequired(actionRequired: String) {
        // Any required action is cleared without being acted on.
        viewDataRepository.clearRequiredAction()
    }

    override fun attachView(view: SubscriptionView) {
        super.attachView(view)
        // The loading indicator is turned on and the billing connection starts before this
        // presenter registers as a billing listener.
        loadBillingState()
        billingProvider.addListener(this)
    }

    override fun detachView() {
        super.detachView()
        openScreen()
    }

    override val handler: ScreenHandler
        get() = analytics

    override fun onDestroy() {
        super.onDestroy()
        // The listener added in attachView is removed only here, so it stays registered across
        // detachView.
        billingProvider.removeListener(this)
    }

    override fun onError(errorCode: Int, errorCodeString: String) {
        // The view is reset to idle before the code is dispatched, so codes not listed below get
        // only this reset.
        view?.setLoading(false)
        view?.setActionsEnabled(true)
        view?.setRetryVisible(true)

        // -3 shows the network error, the grouped codes show a dialog with the user's id and
        // country, 2 shows the generic error and 7 shows the pending state.
        when (errorCode) {
            -3 -> view?.showNetworkError()
            -2, -1, 3, 4, 5, 6, 8 ->
                userRepository.user.run {
                    view?.showErrorDialog(id, country, errorCode, errorCodeString)
                }
            2 -> view?.showGenericError()
            7 -> showPendingState()
        }
    }

    fun loadPlans() {
        // Disposes the earlier plans request so that only the latest result reaches handlePlan.
        if (disposable != null) disposable?.dispose()
        disposable = datasRepository.fetchPlans()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { processError(error = ErrorMapper.map(it)) },
                onSuccess = {
                    view?.setLoading(false)

                    if (it.isNotEmpty())
                        handlePlan(it[0])
                    else {
                        // Only the first plan is ever used; an empty list is logged and turned
                        // into an ApiError for processError.
                        Logger.error("Something wrong on the server, subscriptions array is empty.")
                        processError(error = ApiError())
                    }
                })
            .addTo(disposables)
    }

    // Retrying skips loading and runs only the routing done after a finished purchase.
    fun retryLoad() = checkUserSubscriptionOrRefresh()

    fun startPurchase(originalJson: String) {
        view?.setLoading(true)
        view?.setActionsEnabled(false)
        view?.setRetryVisible(false)
        // Kept so that reloadSelectedProfile can relaunch the same purchase after a profile
        // refresh.
        this.originalJson = originalJson
        checkUserSubscription()
    }

    fun startRestore() {
        // Restore needs a selected plan to match purchases against; without one, a bare Exception
        // is mapped and sent to processError.
        if (selectedPlanDetails != null) {
            view?.setLoading(true)
            view?.setActionsEnabled(false)
            view?.setRetryVisible(false)
            billingProvider.queryPurchases()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { processError(ErrorMapper.map(it)) },
                    onSuccess = { restorePurchases(it) }
                )
                .addTo(disposables)
        } else {
            processError(ErrorMapper.map(Exception()))
        }
    }

    fun reloadSelectedProfile() {
        // ignoreElement discards the fetched profile, so only completion matters; the stored
        // receipt, if any, is then launched again.
        userRepository.fetchProfile(userRepository.currentProfile.id).ignoreElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { processError(ErrorMapper.map(it)) },
                onComplete = { originalJson?.let(::verifyPurchaseJson) }
            )
            .addTo(disposables)
    }

    // Checks one restored purchase with the verify interactor, then finishes it. The action type
    // is kept so that handleApiError can show the restore-specific message.
    private fun verifyPurchaseDetails(
        purchase: PurchaseDetails,
        type: ActionType
    ) {
        verifyPurchaseTokenInteractor.verify(purchase)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { error ->
                    Logger.error("Purchase verification failed with a reason: ${error.localizedMessage}")
                    view?.setLoading(false)
                    processError(error = ErrorMapper.map(error), type = type)
                },
                onComplete = { finishPendingPurchase() }
            )
            .addTo(disposables)
    }

    private fun checkUserSubscription() {
        // A refreshed user with no deletion jobs goes on to launch the purchase; otherwise the
        // Candyland state is shown and no purchase starts.
        loggedInUserInteractor.refreshUser()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { processError(error = ErrorMapper.map(it)) },
                onSuccess = { user ->
                    if (user.deletionJobs.isEmpty())
                        originalJson?.let(::verifyPurchaseJson)
                    else
                        view?.setCandylandState(user.hasCandylandSubscription(userRepository.config))
                }
            )
            .addTo(disposables)
    }

    private fun checkUserSubscriptionOrRefresh() {
        // A listed current profile gets its language updated and then the main screen opens;
        // otherwise routing depends on the number of profiles.
        if (userRepository.isCurrentProfileListed) {
            updateProfileLanguage()
        } else {
            navigateAfterUserLoad(userRepository.user)
        }
    }

    private fun navigateAfterUserLoad(user: User) {
        if (user.hasMoreThanOneProfile())
            view?.navigateToSelectProfile()
        else
            selectDefaultProfile(userRepository.defaultProfile)
    }

    private fun handlePlan(plan: Plan) {
        // A plan with no details shows the no-plans state and leaves selectedPlanDetails
        // unchanged.
        if (plan.details.isNotEmpty()) {
            selectedPlanDetails = plan.details[0]

            // Failures are tagged BILLING_PROVIDER, so retryAfterFailure falls back to showing the
            // plan's own details instead of an error.
            getSubscriptionDetailsInteractor.fetchDetails(plan)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { processError(ErrorMapper.map(it), ActionType.BILLING_PROVIDER) },
                    onSuccess = { subscriptionDetails ->
                        view?.setLoading(false)
                        showSubscriptionDetails(subscriptionDetails = subscriptionDetails)
                    }
                )
                .addTo(disposables)
        } else {
            view?.showNoPlans()
        }
    }

    private fun loadBillingState() {
        view?.setLoading(true)
        // Only completion is handled here; plans load only after the connection completes, once
        // hasActiveSubscription has been read.
        billingProvider.connect()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onComplete = {
                hasActiveSubscription = billingProvider.isReady()

                loadPlans()
            })
            .addTo(disposables)
    }

    private fun finishPendingPurchase() {
        // A finished purchase leads to the same profile routing that retryLoad uses.
        finishSubscriptionPurchaseInteractor.finishPurchase()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { processError(ErrorMapper.map(it)) },
                onSuccess = {
                    checkUserSubscriptionOrRefresh()
                }
            )
            .addTo(disposables)
    }

    // Fallback display built from the stored plan details: the flag is false, both purchase
    // buttons are on and restore is off. It does nothing while no plan is selected.
    private fun showSubscriptionForPlan() {
        selectedPlanDetails?.let {
            val subscriptionDetails = it.toSubscriptionDetails()

            view?.setSubscriptionDetails(subscriptionDetails, false)
            view?.setPurchaseButtons(true, true)
            view?.setRestoreEnabled(false)
        }
    }

    private fun showSubscriptionDetails(subscriptionDetails: SubscriptionDetails) {
        // The flag is true only for a non-empty price. With hasActiveSubscription true, both
        // purchase buttons are disabled while restore and the actions are enabled.
        view?.setSubscriptionDetails(subscriptionDetails, subscriptionDetails.price.isNotEmpty())
        view?.setPurchaseButtons(!hasActiveSubscription, !hasActiveSubscription)
        view?.setRestoreEnabled(hasActiveSubscription)
        view?.setActionsEnabled(hasActiveSubscription)
    }

    private fun processError(
        error: Error,
        type: ActionType = ActionType.GENERAL
    ): Unit? {
        // The branch result is returned as Unit? because the view calls are null-safe and yield
        // null when there is no view. The reset after the branch runs in every case.
        val result = when (error) {
            is ConnectivityError -> showNetworkErrorState()
            is ApiMessageError -> handleApiError(error, type)
            is ThrowableError -> {
                // An IllegalStateException always falls back to the plan details, whatever the
                // action type.
                if (error.throwable is IllegalStateException)
                    showSubscriptionForPlan()
                else
                    retryAfterFailure(type)
            }
            else -> retryAfterFailure(type)
        }

        view?.setLoading(false)
        view?.setActionsEnabled(true)
        view?.setRetryVisible(true)
        return result
    }

    private fun showPendingState() {
        // The first purchase button is always enabled here; the second follows the inverse of
        // hasActiveSubscription.
        view?.setPurchaseButtons(true, !hasActiveSubscription)
        view?.setRestoreEnabled(false)
    }

    private fun restorePurchases(purchases: List<PurchaseDetails>) {
        // A purchase matches when its planId equals the selected productId; only the first match
        // is verified.
        val purchase = purchases.firstOrNull { it.planId == selectedPlanDetails?.productId }
        if (purchase != null) {
            verifyPurchaseDetails(purchase, ActionType.RESTORE)
        } else {
            // With no match, the purchase buttons are turned off, restore stays available and a
            // confirmation with the user's id and country is shown.
            view?.setLoading(false)
            view?.setRetryVisible(true)
            view?.setPurchaseButtons(false, false)
            view?.setRestoreEnabled(true)
            view?.setActionsEnabled(true)
            userRepository.user.also {
                view?.showRestoreConfirmation(it.id, it.country)
            }
        }
    }

    private fun selectDefaultProfile(profile: Profile) {
        // Without an attached view nothing happens, since the interactor needs the view. A failed
        // switch routes to profile selection instead of the main screen.
        view?.let {
            selectProfileInteractor.switchProfile(profile, it)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { error ->
                        Logger.error("Select default user's profile failed with a reason: ${error.localizedMessage}. Navigating to Select Profile screen.")
                        view?.navigateToSelectProfile()
                    },
                    onComplete = { view?.navigateToMain() }
                )
                .addTo(disposables)
        }
    }

    private fun handleApiError(
        error: ApiMessageError,
        type: ActionType
    ): Unit? =
        when {
            // A receipt owned by another user takes precedence over every action type.
            error.code == ErrorCode.PURCHASE_RECEIPT_ALREADY_EXISTS_FOR_ANOTHER_USER.value ->
                view?.showReceiptOwnedByAnotherUser()
            type == ActionType.BUY -> {
                view?.setPurchaseButtons(true, false)
                view?.setRestoreEnabled(false)
                view?.showBuyError()
            }
            type == ActionType.RESTORE ->
                userRepository.user.let {
                    view?.showRestoreError(it.id, it.country)
                }
            else -> showGenericErrorState()
        }

    private fun showNetworkErrorState() {
        if (selectedPlanDetails != null)
            view?.showNetworkError()
        else
            view?.showNetworkErrorNoPlans()
    }

    private fun showGenericErrorState() {
        if (selectedPlanDetails != null)
            view?.showGenericError()
        else
            view?.showNoPlans()
    }

    private fun retryAfterFailure(actionType: ActionType) {
        // For example, a failed fetchDetails with a plan selected is tagged BILLING_PROVIDER and
        // shows the plan fallback, while a GENERAL failure shows the generic error.
        if (selectedPlanDetails != null && actionType == ActionType.BILLING_PROVIDER)
            showSubscriptionForPlan()
        else
            showGenericErrorState()
    }

    private fun verifyPurchaseJson(receipt: String) {
        try {
            // Any exception thrown synchronously by launchPurchase is mapped and handled as a
            // GENERAL error.
            billingProvider.launchPurchase(receipt)
        } catch (e: Exception) {
            processError(ErrorMapper.map(e))
        }
    }

    private fun updateProfileLanguage() {
        // Without a view this returns at once. Failures are only logged, so no navigation happens
        // when the update fails.
        val currentView = view ?: return
        val profile = userRepository.currentProfile

        updateProfileLanguageInteractor.execute(profile, currentView)
            .subscribeBy(onError = { Logger.log("Update profile language failed with a reason: ${it.localizedMessage}.") }, onComplete = {
                view?.navigateToMain()
            })
            .addTo(disposables)
    }
}
