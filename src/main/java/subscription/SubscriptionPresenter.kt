/*
 * Drives the subscription-and-payment screen. On start it shows the subscription cached in
 * UserRepository, reloads the user from the network and reports the screen. Both the cached and
 * the network results go through updateSubscription, which either renders the data and records its
 * payment method or shows the empty state. openManageSubscription then uses the recorded payment
 * method.
 */
package subscription

import app.base.BasePresenter
import app.lifecycle.LifecycleChecker
import app.logging.Logger
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.android.schedulers.AndroidSchedulers
import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.interactor.ConfigLoader
import app.profile2.UserLoader
import app.search.viewmodel.SearchViewModel
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.SubscriptionStatus

class SubscriptionPresenter(
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val getUserFromNetworkInteractor: UserLoader = AppContainer.instance.getUserFromNetworkInteractor,
    analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : BasePresenter<SubscriptionView2>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor), ScreenTrackable {

    override val handler: ScreenHandler = analytics

    override val screen = ScreenName.SubscriptionAndPaymentScreen
    /**
     * Set only by updateSubscription when a subscription exists. Calling openManageSubscription
     * before then throws UninitializedPropertyAccessException.
     */
    private lateinit var paymentMethod: String

    override fun onStart() {
        super.onStart()
        // The cached subscription is shown first; the network result later replaces it.
        loadSubscription()
        fetchUser()
        openScreen()
    }

    override fun attachView(view: SubscriptionView2) {
        super.attachView(view)
    }

    fun openManageSubscription() {
        // Only the exact value "android" opens Play Store management; every other value opens web
        // management.
        if (paymentMethod == "android") {
            view?.openPlayStoreSubscriptions()
        } else {
            view?.openWebSubscriptions()
        }
    }

    private fun loadSubscription() {
        updateSubscription(userRepository.user.subscription?.toViewData())
    }

    private fun fetchUser() {
        view?.setLoading(true)
        val disposable = getUserFromNetworkInteractor.loadUser()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                { e ->
                    Logger.log("Failed to fetch user's subscription with error: $e")
                    // On failure only the loading flag is cleared, so whatever was shown from the
                    // cache stays.
                    view?.setLoading(false)
                },
                { user ->
                    view?.setLoading(false)
                    updateSubscription(user.subscription?.toViewData())
                })
        disposable.addTo(disposables)
    }

    private fun showSubscription(subscription: SubscriptionViewData) {
        view?.showSubscriptionData(subscription)

        // Only IN_TRIAL shows the trial status; every other status shows the active one.
        when (subscription.status) {
            SubscriptionStatus.IN_TRIAL -> view?.showTrialStatus()
            else -> view?.showActiveStatus()
        }
        view?.setSubscriptionVisible(true)
        view?.setEmptyStateVisible(false)
    }

    private fun updateSubscription(subscription: SubscriptionViewData?) {
        // For null, the earlier data and payment method stay untouched. Only the empty state is
        // shown, and the subscription view is not hidden.
        subscription?.apply {
            this@SubscriptionPresenter.paymentMethod = subscription.paymentMethod
            showSubscription(this)
        } ?: run {
            view?.setEmptyStateVisible(true)
        }
    }

}
