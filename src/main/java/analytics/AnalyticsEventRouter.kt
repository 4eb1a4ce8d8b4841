/*
 * Dispatches each analytics event by its runtime type to one of two handlers, and both handlers
 * wrap the one sender passed in.
 */
package analytics

import analytics.api.AnalyticsEvent
import analytics.api.AnalyticsSender
import analytics.api.PageHandler
import analytics.api.PageTracker
import analytics.api.ScreenEventForwarder
import analytics.events.ReaderEvent
import analytics.events.AnalyticsEvent as ScreenEvent

class AnalyticsEventRouter(
    eventSender: AnalyticsSender
) : PageHandler {

    private val screenHandler =
        ScreenEventForwarder(eventSender)

    private val logHandler =
        PageTracker(eventSender)

    override fun handle(event: AnalyticsEvent) {

        // This is a statement-form when with no else branch, so an event that matches neither type
        // is ignored without error.
        when (event) {

            is ScreenEvent ->
                screenHandler.handle(event)

            is ReaderEvent ->
                logHandler.handle(event)
        }
    }
}
