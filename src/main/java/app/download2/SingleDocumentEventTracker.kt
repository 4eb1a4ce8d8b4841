/*
 * Sends a single DownloadCancelReject analytics event for one document, with the current profile
 * id and the device UUID, on the io scheduler with errors swallowed.
 */
package app.download2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.events.ReaderEvent
import app.device.UuidProvider
import com.fenrivex.model.common.data.DownloadedDocument
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

open class SingleDocumentEventTracker(
        private val userRepository: UserRepository,
        private val analytics: ScreenHandler,
        private val uuidProvider: UuidProvider
) {

    open fun trackDocument(document: DownloadedDocument) {
        Completable.fromAction {
            logDocumentEvent(document)
        }.subscribeOn(Schedulers.io())
                .onErrorComplete()
                .subscribe()
    }

    private fun logDocumentEvent(document: DownloadedDocument) {
        // The profile is read inside the background action, so the id is the one current when the
        // action runs, not when trackDocument was called.
        val user = userRepository.currentProfile
        analytics.handle(ReaderEvent.DownloadCancelReject(document.id, user.id, uuidProvider.getUuid()))
    }
}
