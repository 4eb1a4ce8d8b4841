package subscription

import app.base.BaseView
import app.interactor.AccountLanguageListener
import com.fenrivex.model.common.data.SubscriptionDetails

/**
 * The select-subscription screen as app.subscription.SubscriptionPresenter drives it: the plan
 * with its Google Play price, the purchase and restore buttons, and the billing outcomes.
 */
interface SubscriptionView : BaseView, AccountLanguageListener {
    fun setLoading(show: Boolean)
    fun setActionsEnabled(enabled: Boolean)
    fun setRetryVisible(visible: Boolean)
    fun setSubscriptionDetails(subscriptionDetails: SubscriptionDetails, hasPrice: Boolean)
    fun setPurchaseButtons(firstEnabled: Boolean, secondEnabled: Boolean)
    fun setRestoreEnabled(enabled: Boolean)
    fun setCandylandState(isCandyland: Boolean)

    fun showNoPlans()
    fun showGenericError()
    fun showNetworkError()
    fun showNetworkErrorNoPlans()
    fun showBuyError()
    fun showReceiptOwnedByAnotherUser()
    fun showErrorDialog(userId: Long, country: String?, errorCode: Int, errorMessage: String)
    fun showRestoreConfirmation(userId: Long, country: String?)
    fun showRestoreError(userId: Long, country: String?)

    fun navigateToMain()
    fun navigateToSelectProfile()
}
