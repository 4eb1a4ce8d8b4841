/*
 * Uploads a user's stored analytics events in batches and deletes each batch from storage once its
 * upload completes. syncOfflineAnalytics loads the events, splits them into chunks, and sends
 * every chunk through sendEventChunks. The Single then emits the number of chunks, not events.
 * Work runs on the io scheduler, and failures are logged before reaching the subscriber.
 */
package analytics.sync

import analytics.events2.AnalyticsRepository
import app.documents.dao.AnalyticsEventEntity
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import app.device.UuidProvider
import app.logging.Logger
import com.fenrivex.model.common.data.User

open class OfflineEventSync(
    private val analyticsRepository: AnalyticsRepository,
    private val uuidProvider: UuidProvider,
) {
    open fun syncOfflineAnalytics(user: User): Single<Int> {
        return analyticsRepository.loadEvents(user.id)
            .subscribeOn(Schedulers.io())
            .map { it.chunked(BATCH_CHUNK_SIZE) }
            .flatMap {
                Logger.tag("APP_SYNC").d("Sync offline analytic, sending offline events, size = ${it.size}!")
                // Here it is the chunked list, so 250 events make 3 chunks and the Single emits 3.
                sendEventChunks(eventsChunks = it).andThen(Single.just(it.size))
            }
            .doOnSuccess { Logger.tag("APP_SYNC").d("Sync offline analytic, completed sending offline events!") }
            .doOnError { Logger.tag("APP_SYNC").error(it, "Sync offline analytic failed.") }
    }

    /**
     * Makes one registerDevice call per chunk, each with the same device id. That chunk's events
     * are then deleted from storage.
     */
    private fun sendEventChunks(eventsChunks: List<List<AnalyticsEventEntity>>): Completable {
        // Merge subscribes to all chunk uploads together. If one fails the merged Completable
        // errors, but chunks that already completed have already been deleted, so a later sync
        // sends only what is left.
        return Completable.merge(
            eventsChunks.map { events ->
                analyticsRepository.registerDevice(
                    deviceToken = uuidProvider.getUuid(), tracks = events.map { it.eventPayload },
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .doOnComplete { analyticsRepository.deleteEvents(events) }
            },
        )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    companion object {
        /**
         * At most 100 events go into one upload, and the last chunk may be smaller.
         */
        private const val BATCH_CHUNK_SIZE = 100
    }
}
