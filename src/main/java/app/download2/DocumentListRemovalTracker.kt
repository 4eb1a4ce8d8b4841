package app.download2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.events.ReaderEvent
import uuid.UuidProvider
import com.fenrivex.model.common.data.DownloadedDocument

open class DocumentListRemovalTracker(
        private val userRepository: UserRepository,
        private val analytics: ScreenHandler,
        private val uuidProvider: UuidProvider
) {

    open fun trackDocumentsRemoved(documents: List<DownloadedDocument>) {
        z8.b_2.m {
            logDocumentsRemovedEvent(documents)
        }
                .w(X8.a_2.c())
                .q()
                .s()
    }

    private fun logDocumentsRemovedEvent(documents: List<DownloadedDocument>) {
        val user = userRepository.getCurrentUser()
        val userId = user.id
        // One DownloadDeleteReject event per document, each with a new UUID and the user id read
        // once above; an empty list tracks nothing.
        documents.forEach {
            analytics.track(ReaderEvent.DownloadDeleteReject(it.id, userId, uuidProvider.newUuid()))
        }
    }
}
