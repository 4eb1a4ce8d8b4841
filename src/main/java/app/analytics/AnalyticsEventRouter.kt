/*
 * Routes analytics events to one of two helpers built on the same sender: push-notification-open
 * and UTM-tracked events go to commonSender, reader events go to screenSender, and download-start
 * and bookmark events are dropped.
 */
package app.analytics

import analytics.api.AnalyticsEvent
import analytics.api.AnalyticsSender
import analytics.api.PageHandler
import analytics.api.PageTracker
import analytics.api.ScreenEventForwarder
import analytics.events.AnalyticsEvent as CommonEvent
import analytics.events.ReaderEvent

class AnalyticsEventRouter(eventSender: AnalyticsSender) : PageHandler {
    private val commonSender: ScreenEventForwarder = ScreenEventForwarder(eventSender)
    private val screenSender: PageTracker = PageTracker(eventSender)

    override fun handle(event: AnalyticsEvent) {
        when {
            // This check runs first, so ignored reader events never reach the ReaderEvent branch;
            // an event that matches no branch is dropped without error.
            event.isIgnoredEvent() -> return
            event is CommonEvent.PushNotificationOpenEvent -> commonSender.handle(event)
            event is ReaderEvent -> screenSender.handle(event)
            event is CommonEvent.UtmTrackedEvent -> commonSender.handle(event)
        }
    }

    private fun AnalyticsEvent.isIgnoredEvent(): Boolean =
        this is ReaderEvent.DownloadStart || this is ReaderEvent.BookmarkAdd || this is ReaderEvent.BookmarkRemove
}
