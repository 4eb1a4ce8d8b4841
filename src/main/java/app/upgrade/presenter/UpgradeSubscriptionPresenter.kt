package app.upgrade.presenter

import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.base.BasePresenter
import app.util.ActiveMode
import app.util.ErrorMode
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.isCandylandBuySubscription
import com.fenrivex.model.common.data.isCandylandConfirmEmail

/**
 * Upgrade-subscription screen: the upgrade button opens the web page where the plan is changed
 * and dismisses the screen; a pending Candyland action leads to the trial-expired screen.
 */
class UpgradeSubscriptionPresenter(
    analytics: ScreenHandler = AppContainer.instance.analytics
) : BasePresenter<UpgradeSubscriptionView>(), ScreenTrackable {

    override val handler: ScreenHandler = analytics

    override val screen = ScreenName.UpgradeSubscriptionScreen

    override fun onStart() {
        super.onStart()
        openScreen()
    }

    override fun onActionRequired(actionRequired: String) {
        when {
            actionRequired.isCandylandBuySubscription() -> view?.navigateToTrialExpired(ErrorMode)
            actionRequired.isCandylandConfirmEmail() -> view?.navigateToTrialExpired(ActiveMode)
        }
    }

    fun onUpgrade() {
        view?.openChangeSubscriptionUrl()
        view?.navigateBack()
    }
}
