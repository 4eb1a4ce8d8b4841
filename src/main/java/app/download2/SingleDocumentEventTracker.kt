package app.download2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.events.ReaderEvent
import uuid.UuidProvider
import com.fenrivex.model.common.data.DownloadedDocument

open class SingleDocumentEventTracker(
        private val userRepository: UserRepository,
        private val analytics: ScreenHandler,
        private val uuidProvider: UuidProvider
) {

    open fun trackDocument(document: DownloadedDocument) {
        z8.b_2.m {
            logDocumentEvent(document)
        }.w(X8.a_2.c())
                .q()
                .s()
    }

    private fun logDocumentEvent(document: DownloadedDocument) {
        // The user is looked up on each call, and each event gets a new UUID, so repeated calls
        // for one document yield distinct DownloadCancelReject events.
        val user = userRepository.getCurrentUser()
        analytics.track(ReaderEvent.DownloadCancelReject(document.id, user.id, uuidProvider.newUuid()))
    }
}
