/*
 * Defines the closed set of analytics events, each implementing the base event interface and
 * supplying the name it is reported under. Screen views carry a ScreenName and compare by it,
 * while UTM and push-open events carry raw fields that are turned into parameter maps elsewhere.
 */
package analytics.events

import analytics.api.AnalyticsEvent as BaseAnalyticsEvent

sealed class AnalyticsEvent : BaseAnalyticsEvent {

    class ScreenViewEvent(val screenName: ScreenName) : AnalyticsEvent() {
        override val eventName: String = "app_screen"
        override fun toString(): String = "Screen(screenName=$screenName)"
        /**
         * Equality and hashing rest on screenName alone, so two views of the same screen compare
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ScreenViewEvent) return false
            if (screenName != other.screenName) return false
            return true
        }

        override fun hashCode(): Int {
            return screenName.hashCode()
        }
    }

    class UtmTrackedEvent(
        eventName: String,
        val profileId: Long?,
        val utmSource: String?,
        val utmMedium: String?,
        val utmCampaign: String?,
        val utmTerm: String?,
        val utmContent: String?,
    ) : AnalyticsEvent() {
        /**
         * Unlike its siblings, the reported name comes from the constructor argument.
         */
        override val eventName: String = eventName
    }

    class PushNotificationOpenEvent(
        val documentHash: String,
        val profileId: Long,
    ) : AnalyticsEvent() {
        override val eventName: String = "push_notification_open"
    }

}
