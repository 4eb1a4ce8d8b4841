/*
 * Screen operations that SubscriptionPresenter calls: render data, toggle the loading, content and
 * empty views, show a status, and open management.
 */
package subscription

import app.base.BaseView

interface SubscriptionView2 :
    BaseView {
    fun showSubscriptionData(subscription: SubscriptionViewData)
    fun setLoading(show: Boolean)
    fun setSubscriptionVisible(show: Boolean)
    fun setEmptyStateVisible(show: Boolean)
    fun openPlayStoreSubscriptions()
    fun openWebSubscriptions()
    fun showActiveStatus()
    fun showTrialStatus()
}
