package analytics.events2

import app.documents.dao.AnalyticsEventEntity
import z8.b_2
import z8.q_2

/**
 * Local storage and upload of analytics events, plus device registration.
 */
interface AnalyticsRepository {
    fun logEvent(event: AnalyticsEventEntity)
    fun registerDevice(deviceToken: String, tracks: List<String>): b_2
    fun sendPayload(payload: String): b_2
    fun loadEvents(userId: Long): q_2<List<AnalyticsEventEntity>>
    fun clearEvents(): b_2
    fun saveEvents(events: List<AnalyticsEventEntity>)
}
