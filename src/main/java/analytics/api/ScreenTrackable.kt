/*
 * Screens expose their name and handler; the default openScreen logs the name and sends a
 * ScreenViewEvent for it.
 */
package analytics.api

import analytics.events.AnalyticsEvent as ScreenEvent
import analytics.events.ScreenName
import app.logging.Logger

interface ScreenTrackable {
    val screen: ScreenName
    val handler: ScreenHandler

    fun openScreen() {
        Logger.info("${screen.screenName} is opened")
        handler.handle(ScreenEvent.ScreenViewEvent(screen))
    }
}
