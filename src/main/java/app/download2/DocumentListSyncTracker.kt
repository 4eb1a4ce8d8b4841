package app.download2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.events.ReaderEvent
import uuid.UuidProvider
import com.fenrivex.model.common.data.DownloadedDocument

/**
 * Class which tracks the `Press` downloads event.
 */
open class DocumentListSyncTracker(
        private val userRepository: UserRepository,
        private val analytics: ScreenHandler,
        private val uuidProvider: UuidProvider
) {

    open fun trackDocumentsSync(documents: List<DownloadedDocument>) {
        z8.b_2.m {
            logDocumentsSyncEvent(documents)
        }.w(X8.a_2.c())
                .q()
                .s()
    }

    private fun logDocumentsSyncEvent(documents: List<DownloadedDocument>) {
        val user = userRepository.getCurrentUser()
        val userId = user.id
        // One DownloadDeletePress event per document, each with a new UUID and the same user id
        // read once above; an empty list tracks nothing.
        documents.forEach {
            analytics.track(ReaderEvent.DownloadDeletePress(it.id, userId, uuidProvider.newUuid()))
        }
    }
}
