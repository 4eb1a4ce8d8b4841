/*
 * Sends a DownloadDeletePress analytics event for each given document off the calling thread.
 * trackDocumentsSync schedules logDocumentsSyncEvent on the io scheduler and discards any error.
 */
package app.download2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.events.ReaderEvent
import app.device.UuidProvider
import com.fenrivex.model.common.data.DownloadedDocument
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * Class which tracks the `Press` downloads event.
 */
open class DocumentListSyncTracker(
        private val userRepository: UserRepository,
        private val analytics: ScreenHandler,
        private val uuidProvider: UuidProvider
) {

    open fun trackDocumentsSync(documents: List<DownloadedDocument>) {
        Completable.fromAction {
            logDocumentsSyncEvent(documents)
        }.subscribeOn(Schedulers.io())
                .onErrorComplete()
                .subscribe()
    }

    private fun logDocumentsSyncEvent(documents: List<DownloadedDocument>) {
        val user = userRepository.currentProfile
        val userId = user.id
        // An empty list sends no event, though the current profile is still read. An exception
        // partway through stops the loop, and the events already handed to analytics stay sent.
        documents.forEach {
            analytics.handle(ReaderEvent.DownloadDeletePress(it.id, userId, uuidProvider.getUuid()))
        }
    }
}
