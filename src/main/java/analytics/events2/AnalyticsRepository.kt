/*
 * Declares local storage operations for analytics events, plus device registration and raw payload
 * sending, mostly as Rx Completable or Single results.
 */
package analytics.events2

import app.documents.dao.AnalyticsEventEntity
import io.reactivex.Completable
import io.reactivex.Single

interface AnalyticsRepository {
    fun logEvent(event: AnalyticsEventEntity)
    fun registerDevice(deviceToken: String, tracks: List<String>): Completable
    fun sendPayload(payload: String): Completable
    fun loadEvents(userId: Long): Single<List<AnalyticsEventEntity>>
    fun clearEvents(): Completable
    fun saveEvents(events: List<AnalyticsEventEntity>)
    fun deleteEvents(events: List<AnalyticsEventEntity>)
}
