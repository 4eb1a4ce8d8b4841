/*
 * Sends each analytics event to two page handlers created once in the init block: one that sends
 * through Firebase, and one that serializes with Gson into the given event reporter.
 */
package app.core

import analytics.AnalyticsEventRouter as ScreenEventRouter
import analytics.FirebaseEventSender
import analytics.api.AnalyticsEvent
import analytics.api.PageHandler
import analytics.api.ScreenHandler
import analytics.sync.AnalyticsEventReporter
import app.analytics.AnalyticsEventRouter
import app.analytics.GsonAnalyticsSender
import android.content.Context
import com.google.gson.Gson

class AnalyticsTrackerComposite(
    context: Context,
    gson: Gson,
    analyticsInteractor: AnalyticsEventReporter
) : ScreenHandler
{
    private val trackers = mutableListOf<PageHandler>()

    init {
        trackers.add(ScreenEventRouter(FirebaseEventSender(context)))
        trackers.add(AnalyticsEventRouter(GsonAnalyticsSender(gson, analyticsInteractor)))
    }

    // Handlers run in the order they were added, Firebase first; if one throws, the handlers after
    // it never see the event.
    override fun handle(event: AnalyticsEvent) {
        trackers.forEach {
            it.handle(event)
        }
    }
}
