package analytics.api

/**
 * Every analytics event: the handlers route it by its type and send it under eventName.
 */
interface AnalyticsEvent {
	val eventName: String
}
