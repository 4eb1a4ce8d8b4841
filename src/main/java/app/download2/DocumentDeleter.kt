package app.download2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.events.ReaderEvent
import app.download.DownloadManager
import app.downloads.DownloadedDocumentDao
import app.imagecache.ImageStore
import app.uuid.UuidProvider
import com.fenrivex.model.common.data.DownloadedDocument
import z8.q_2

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
    ): q_2<Boolean> {
        // The running download is stopped before the stored state is read. This happens whether or
        // not the result is ever observed.
        downloadsManager.stop(document.id)
        return documentsRepository.observeIsDownloaded(document)
            .e { imagesRepository.remove(document.cover) }
            .o(X8.a_2.c())
            .e { downloaded ->
                val userId = userRepository.getActiveUser().id
                // A finished download is tracked as DownloadRemove and an unfinished one as
                // DownloadCancel. Each event gets a fresh UUID.
                if (downloaded) {
                    analytics.track(
                        ReaderEvent.DownloadRemove(
                            document.id,
                            userId,
                            uuidProvider.generateUuid()
                        )
                    )
                } else {
                    analytics.track(
                        ReaderEvent.DownloadCancel(
                            document.id,
                            userId,
                            uuidProvider.generateUuid()
                        )
                    )
                }
            }
    }
}
