/*
 * Sends one DownloadDeleteConfirm analytics event per downloaded document, each carrying the
 * current profile id and the device UUID. trackDocuments runs logDocumentsEvent as a
 * fire-and-forget Completable on the io scheduler, so callers never block on it.
 */
package app.download2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.events.ReaderEvent
import app.device.UuidProvider
import com.fenrivex.model.common.data.DownloadedDocument
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

open class DocumentListEventTracker(
        private val userRepository: UserRepository,
        private val analytics: ScreenHandler,
        private val uuidProvider: UuidProvider
) {

    open fun trackDocuments(documents: List<DownloadedDocument>) {
        Completable.fromAction {
            logDocumentsEvent(documents)
        }.subscribeOn(Schedulers.io())
                .onErrorComplete()
                .subscribe()
    }

    private fun logDocumentsEvent(documents: List<DownloadedDocument>) {
        // The profile is read once per call, so every event in the batch shares one user id. If
        // this throws, onErrorComplete hides the error and nothing is sent.
        val user = userRepository.currentProfile
        val userId = user.id
        documents.forEach {
            analytics.handle(ReaderEvent.DownloadDeleteConfirm(it.id, userId, uuidProvider.getUuid()))
        }
    }
}
