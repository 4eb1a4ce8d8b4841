package app.download2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.events.ReaderEvent
import uuid.UuidProvider
import com.fenrivex.model.common.data.DownloadedDocument

open class DocumentListEventTracker(
        private val userRepository: UserRepository,
        private val analytics: ScreenHandler,
        private val uuidProvider: UuidProvider
) {

    open fun trackDocuments(documents: List<DownloadedDocument>) {
        z8.b_2.m {
            logDocumentsEvent(documents)
        }.w(X8.a_2.c())
                .q()
                .s()
    }

    private fun logDocumentsEvent(documents: List<DownloadedDocument>) {
        val user = userRepository.getCurrentUser()
        val userId = user.id
        // An empty list tracks nothing. Each document gets its own DownloadDeleteConfirm event
        // with a new UUID, and all of them share the user id read once above.
        documents.forEach {
            analytics.track(ReaderEvent.DownloadDeleteConfirm(it.id, userId, uuidProvider.newUuid()))
        }
    }
}
