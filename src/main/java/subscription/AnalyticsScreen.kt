package subscription

import presenter.BasePresenter
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import com.fenrivex.AppContainer

class AnalyticsScreen(
    analytics: ScreenHandler = AppContainer.getInstance().analytics
) : BasePresenter<Any>(), ScreenTrackable {

    override val handler: ScreenHandler = analytics

    override val screen = ScreenName.RestorePurchaseScreen

    override fun onStart() {
        super.onStart()
        // Reports RestorePurchaseScreen on every start, so each restart logs another view.
        trackScreen()
    }


}
