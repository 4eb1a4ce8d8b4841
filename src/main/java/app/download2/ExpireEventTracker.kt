/*
 * Sends a DownloadCancelPress analytics event for a downloaded document without making the caller
 * wait. The work runs on the IO scheduler as soon as the method is called. Errors are swallowed by
 * onErrorComplete, so the caller gets no result and never sees a failure.
 */
package app.download2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.events.ReaderEvent
import app.device.UuidProvider
import com.fenrivex.model.common.data.DownloadedDocument
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class ExpireEventTracker(
    private val userRepository: UserRepository,
    private val analytics: ScreenHandler,
    private val uuidProvider: UuidProvider
) {

    /**
     * Tracks the analytics event for the given document in the background,
     * ignoring errors.
     */
    fun trackExpire(document: DownloadedDocument) {
        Completable.fromAction {
            // The profile id is read inside the action, so it reflects the current profile at the
            // moment the IO thread runs.
            val userId = userRepository.currentProfile.id
            analytics.handle(
                ReaderEvent.DownloadCancelPress(
                    document.id,
                    userId,
                    uuidProvider.getUuid()
                )
            )
        }
            .subscribeOn(Schedulers.io())
            .onErrorComplete()
            .subscribe()
    }
}
