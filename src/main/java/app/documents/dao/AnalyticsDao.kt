/*
 * Declares storage operations for analytics events: single and bulk insert, bulk delete, lookup by
 * user as one emission, and full wipe.
 */
package app.documents.dao

import io.reactivex.Single

abstract class AnalyticsDao {

    abstract fun insertAll(events: List<AnalyticsEventEntity>)

    abstract fun insert(event: AnalyticsEventEntity)

    abstract fun deleteAll(events: List<AnalyticsEventEntity>)

    abstract fun observeEventsByUser(userId: Long): Single<List<AnalyticsEventEntity>>

    abstract fun clear()
}
