/*
 * Maps screen-level events to sender calls: screen views go to sendScreenView by name, while
 * UTM-tracked and push-open events become named events whose parameters are built with the current
 * time.
 */
package analytics.api

import analytics.events.AnalyticsEvent as ScreenEvent
import analytics.events.toPushOpenParams
import analytics.events.toUtmParams

open class ScreenEventForwarder(
    private val sender: AnalyticsSender
) : EventHandler<ScreenEvent> {

    /**
     * A when statement without else, so any other event type is silently ignored.
     */
    override fun handle(event: ScreenEvent) {
        when (event) {
            is ScreenEvent.ScreenViewEvent -> forwardScreenView(event)
            is ScreenEvent.PushNotificationOpenEvent -> forwardSecondary(event)
            is ScreenEvent.UtmTrackedEvent -> forwardPrimary(event)
        }
    }

    private fun forwardPrimary(event: ScreenEvent.UtmTrackedEvent) {
        sender.sendEvent(event.eventName, event.toUtmParams(System.currentTimeMillis()))
    }

    private fun forwardSecondary(event: ScreenEvent.PushNotificationOpenEvent) {
        sender.sendEvent(event.eventName, event.toPushOpenParams(System.currentTimeMillis()))
    }

    private fun forwardScreenView(event: ScreenEvent.ScreenViewEvent) {
        sender.sendScreenView(event.screenName.screenName)
    }
}
