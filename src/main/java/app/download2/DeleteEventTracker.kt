package app.download2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.events.ReaderEvent
import app.uuid.UuidProvider
import com.fenrivex.model.common.data.DownloadedDocument
import z8.b_2

class DeleteEventTracker(
    private val userRepository: UserRepository,
    private val analytics: ScreenHandler,
    private val uuidProvider: UuidProvider
) {

    /**
     * Tracks the analytics event for the given document in the background,
     * ignoring errors.
     */
    fun trackDelete(document: DownloadedDocument) {
        // The user lookup sits inside the block, so it runs with the tracking call rather than on
        // the caller's thread. The event recorded is DownloadCancelConfirm, with a fresh UUID.
        b_2.m {
            val userId = userRepository.getActiveUser().id
            analytics.track(
                ReaderEvent.DownloadCancelConfirm(
                    document.id,
                    userId,
                    uuidProvider.generateUuid()
                )
            )
        }
            .w(X8.a_2.c())
            .q()
            .s()
    }
}
