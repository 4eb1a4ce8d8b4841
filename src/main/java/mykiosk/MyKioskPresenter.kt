/*
 * Sends the my-kiosk tabs to the view every time a view attaches. Titles are translated from the
 * keys in MyKioskTabs and kept in that order.
 */
package mykiosk

import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.base.BasePresenter
import app.strings.getTranslationName
import app.util.AppResources
import com.fenrivex.AppContainer

/**
 * Builds the tabs of my kiosk with their titles in the account language.
 */
class MyKioskPresenter(
    private val resources: AppResources = AppContainer.instance.resources,
    private val analytics: ScreenHandler = AppContainer.instance.analytics
) : BasePresenter<MyKioskView>(), ScreenTrackable {

    override val screen: ScreenName = ScreenName.MyKioskScreen
    override val handler: ScreenHandler
        get() = analytics

    override fun attachView(view: MyKioskView) {
        super.attachView(view)
        view.onTabsLoaded(MyKioskTabs.titles.map { (type, key) -> MyKioskTab(resources.getString(key.getTranslationName()), type) })
    }

    /**
     * The screen is reported to analytics only on the first attach, not again when the view is
     * reattached.
     */
    override fun onFirstAttach() {
        super.onFirstAttach()
        openScreen()
    }
}
