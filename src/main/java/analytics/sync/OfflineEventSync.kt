package analytics.sync

import analytics.events2.AnalyticsRepository
import app.documents.dao.AnalyticsEventEntity
import app.identity.UuidProvider
import com.fenrivex.model.common.data.User

open class OfflineEventSync(
    private val analyticsRepository: AnalyticsRepository,
    private val uuidProvider: UuidProvider,
) {
    open fun syncOfflineAnalytics(user: User): z8.q_2<Int> {
        return analyticsRepository.loadEvents(user.id)
            .t(X8.a_2.c())
            .n { it.chunked(BATCH_CHUNK_SIZE) }
            .h {
                K9.a_2.g("APP_SYNC").a("Sync offline analytic, sending offline events, size = ${it.size}!")
                // it.size is the number of chunks, not events. For example, 250 events give 3.
                sendEventChunks(eventsChunks = it).c(z8.q_2.m(it.size))
            }
            .e { K9.a_2.g("APP_SYNC").a("Sync offline analytic, completed sending offline events!") }
            .c { K9.a_2.g("APP_SYNC").o(it, "Sync offline analytic failed.") }
    }

    /**
     * Makes one registerDevice call per chunk, each with the same device id. That chunk's events
     * then go to saveEvents.
     */
    private fun sendEventChunks(eventsChunks: List<List<AnalyticsEventEntity>>): z8.b_2 {
        return z8.b_2.o(
            eventsChunks.map { events ->
                analyticsRepository.registerDevice(
                    deviceId = uuidProvider.getUuid(), payloadList = events.map { it.eventPayload },
                )
                    .w(X8.a_2.c())
                    .p(X8.a_2.c())
                    .i { analyticsRepository.saveEvents(events) }
            },
        )
            .w(X8.a_2.c())
            .p(X8.a_2.c())
    }

    companion object {
        /**
         * At most 100 events per request.
         */
        private const val BATCH_CHUNK_SIZE = 100
    }
}
