/*
 * Sends one DownloadDeleteReject analytics event per document, tagged with the current profile id
 * and the device UUID, on the io scheduler.
 */
package app.download2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.events.ReaderEvent
import app.device.UuidProvider
import com.fenrivex.model.common.data.DownloadedDocument
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

open class DocumentListRemovalTracker(
        private val userRepository: UserRepository,
        private val analytics: ScreenHandler,
        private val uuidProvider: UuidProvider
) {

    open fun trackDocumentsRemoved(documents: List<DownloadedDocument>) {
        // subscribe() returns at once, so the caller never waits and never sees a failure, because
        // onErrorComplete turns any error into normal completion.
        Completable.fromAction {
            logDocumentsRemovedEvent(documents)
        }
                .subscribeOn(Schedulers.io())
                .onErrorComplete()
                .subscribe()
    }

    private fun logDocumentsRemovedEvent(documents: List<DownloadedDocument>) {
        val user = userRepository.currentProfile
        val userId = user.id
        documents.forEach {
            analytics.handle(ReaderEvent.DownloadDeleteReject(it.id, userId, uuidProvider.getUuid()))
        }
    }
}
