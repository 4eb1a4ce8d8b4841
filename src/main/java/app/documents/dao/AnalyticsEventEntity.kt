/*
 * Holds one stored analytics event; id defaults to 0 when omitted.
 */
package app.documents.dao

data class AnalyticsEventEntity(
    val id: Int = 0,
    val eventName: String,
    val userId: Long,
    val profileId: Long,
    val timestamp: Long,
    val eventPayload: String
)
