/*
 * Sends an analytics payload immediately when the network is validated, and otherwise stores it as
 * an event entity for later upload. A failed immediate send falls back to storing. Storing only
 * happens while BuildFlags.isFeatureEnabled is true, so with the flag off, offline or failed
 * payloads are dropped.
 */
package analytics.sync

import account.remote.UserRepository
import analytics.events2.AnalyticsRepository
import app.connectivity.ConnectivityMonitor
import app.core.BuildFlags
import app.documents.dao.AnalyticsEventEntity

open class AnalyticsEventReporter(
    private val userRepository: UserRepository,
    private val analyticsRepository: AnalyticsRepository,
    private val connectivityChecker: ConnectivityMonitor,
) {

    /**
     * User and profile ids are read when the event is built, so a queued event belongs to whoever
     * is current at that moment.
     */
    private fun buildEvent(name: String, payload: String) =
        AnalyticsEventEntity(
            eventName = name,
            userId = userRepository.user.id,
            profileId = userRepository.currentProfile.id,
            timestamp = System.currentTimeMillis(),
            eventPayload = payload,
        )

    private fun sendEvent(name: String, payload: String) {
        if (BuildFlags.isFeatureEnabled) {
            analyticsRepository.logEvent(event = buildEvent(name, payload))
        }
    }

    fun sendOrQueue(name: String, payload: String) {
        if (connectivityChecker.isValidated()) {
            analyticsRepository
                .sendPayload(payload)
                .doOnError { sendEvent(name, payload) }
                .onErrorComplete()
                .subscribe()
        } else {
            sendEvent(name, payload)
        }
    }
}
