/*
 * Presenter for RestorePurchaseView whose only behaviour is calling openScreen for
 * ScreenName.RestorePurchaseScreen on every start, using the injected analytics handler or
 * AppContainer's by default.
 */
package subscription

import app.base.BasePresenter
import app.mvp.RestorePurchaseView
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import com.fenrivex.AppContainer

class AnalyticsScreen(
    analytics: ScreenHandler = AppContainer.instance.analytics
) : BasePresenter<RestorePurchaseView>(), ScreenTrackable {

    override val handler: ScreenHandler = analytics

    override val screen = ScreenName.RestorePurchaseScreen

    override fun onStart() {
        super.onStart()
        openScreen()
    }


}
