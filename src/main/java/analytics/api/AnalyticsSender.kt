/*
 * Contract for delivering named events with optional parameters and screen views.
 */
package analytics.api

interface AnalyticsSender {
	fun sendEvent(name: String, parameters: Map<String, Any>?)
	fun sendScreenView(screenName: String)
}
