/*
 * Serializes event parameters to JSON with Gson and passes them, with the event name, to the
 * reporter; screen views are not sent.
 */
package app.analytics

import analytics.api.AnalyticsSender
import analytics.events.addTypeParam
import analytics.sync.AnalyticsEventReporter
import com.google.gson.Gson

class GsonAnalyticsSender(
    private val gson: Gson,
    private val analyticsInteractor: AnalyticsEventReporter
) : AnalyticsSender {

    override fun sendScreenView(screenName: String) {
    }

    override fun sendEvent(name: String, parameters: Map<String, Any>?) {
        // A null map sends nothing, while an empty map is still sent, as a mutable copy after
        // addTypeParam.
        parameters?.let {
            analyticsInteractor.sendOrQueue(name, gson.toJsonString(it.toMutableMap().addTypeParam(name)))
        }
    }
}
