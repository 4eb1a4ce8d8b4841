/*
 * Deletes a downloaded document and reports the deletion to analytics. deleteDocument first stops
 * any running download for the document. It then chains the DAO deletion, removal of the cover
 * from the image store, and an analytics event. The event's type depends on the Boolean the DAO
 * emits, and that Boolean is passed back to the caller unchanged.
 */
package app.download2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.events.ReaderEvent
import app.download.DownloadManager
import app.downloads.DownloadedDocumentDao
import app.imagecache.ImageStore
import app.device.UuidProvider
import com.fenrivex.model.common.data.DownloadedDocument
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class DocumentDeleter(
    private val documentsRepository: DownloadedDocumentDao,
    private val imagesRepository: ImageStore,
    private val userRepository: UserRepository,
    private val downloadsManager: DownloadManager,
    private val analytics: ScreenHandler,
    private val uuidProvider: UuidProvider
) {

    fun deleteDocument(
        document: DownloadedDocument
    ): Single<Boolean> {
        // The running download is stopped before its row and files are deleted. This happens
        // whether or not the result is ever observed.
        downloadsManager.stop(document.id)
        // Cover removal and analytics run only if the DAO Single succeeds. A failed deletion skips
        // both and reaches the caller as an error. Cover removal runs on whatever thread the DAO
        // emits on, and observeOn moves only the analytics step onto IO.
        return documentsRepository.deleteDocumentAsync(document)
            .doOnSuccess { imagesRepository.remove(document.cover) }
            .observeOn(Schedulers.io())
            .doOnSuccess { downloaded ->
                val userId = userRepository.currentProfile.id
                // A true result is reported as DownloadRemove and false as DownloadCancel. Both
                // events carry the same document id, profile id and uuid.
                if (downloaded) {
                    analytics.handle(
                        ReaderEvent.DownloadRemove(
                            document.id,
                            userId,
                            uuidProvider.getUuid()
                        )
                    )
                } else {
                    analytics.handle(
                        ReaderEvent.DownloadCancel(
                            document.id,
                            userId,
                            uuidProvider.getUuid()
                        )
                    )
                }
            }
    }
}
