/*
 * Contract for receiving analytics events of one type, one at a time.
 */
package analytics.api

interface EventHandler<T : AnalyticsEvent> {
	fun handle(event: T)
}
