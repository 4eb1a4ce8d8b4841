/*
 * Starts a document download only if the free cache space is more than 2.2 times the file size;
 * otherwise the returned Single fails with MemoryAllocationException. If there is room, the
 * document is first linked to this device's uuid on the io scheduler, and only then marked as
 * downloaded on io. Marking sends a start event, stamps the document as active and type 1, starts
 * the download, saves the record and shows a notification. The download runs separately from the
 * returned Single, so its later success or failure never reaches the caller.
 */
package app.download2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.events.ReaderEvent
import android.annotation.SuppressLint
import app.download.Download
import app.download.DownloadManager
import app.download.DownloadProgress
import app.download.DownloadState
import app.downloads.DownloadedDocumentDao
import app.notifications.DeviceNotifications
import com.fenrivex.common.MemoryAllocationException
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.DownloadedDocumentState
import app.logging.Logger
import app.device.UuidProvider
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single

/**
 * Downloads a document with marking documents at activated state.
 */
class DocumentDownloader(
    private val documentsRepository: DownloadedDocumentDao,
    private val userRepository: UserRepository,
    private val hasEnoughCacheSpaceInteractor: CacheSpaceChecker,
    private val deviceNotifications: DeviceNotifications,
    private val downloadsManager: DownloadManager,
    private val analytics: ScreenHandler,
    private val uuidProvider: UuidProvider
) {

    /**
     * For a fileSize of 1000 the required space is 2200, and hasEnoughSpace is true only when the
     * free cache space is strictly above 2200.
     */
    fun downloadDocument(document: DownloadedDocument): Single<DownloadedDocument> {
        // Returns error if the free cache space is below 2.2 times the document size
        val requiredSpace = (document.fileSize * 2.2).toLong()

        return if (hasEnoughCacheSpaceInteractor.hasEnoughSpace(requiredSpace))
            downloadAndMarkActive(document)
        else Single.error(MemoryAllocationException("Can't allocate $requiredSpace bytes for file: not enough space in memory"))
    }

    /**
     * andThen subscribes to the marking Single only after linking completes, so a failed link
     * leaves the document unsaved and no download is started; fromCallable keeps the marking side
     * effects from running when the chain is built.
     */
    private fun downloadAndMarkActive(magazineDocument: DownloadedDocument) =
        userRepository.linkDocumentToDevice(magazineDocument.id, uuidProvider.getUuid())
            .subscribeOn(Schedulers.io())
            .andThen(markDownloadedAsync(magazineDocument))

    @SuppressLint("CheckResult")
    private fun enqueueDownload(document: DownloadedDocument) {
        val download = Download(
            id = document.id,
            url = document.documentUrl,
            outputFile = document.fileMetaData.outputFile,
            tag = "FIXED_DOWNLOAD_TAG"
        )
        // Nothing keeps this subscription, so the download outlives the caller's Single; an Error
        // progress state becomes a stream error that is only logged, and DownloadStop is tracked
        // only when the download completes without error.
        downloadsManager.start(download)
            .doOnNext(::rethrowFailure)
            .ignoreElements()
            .subscribeBy(
                ::logError,
                { trackDownloadStopped(document.id) }
            )
    }

    private fun trackDownloadStarted(documentId: String) {
        analytics.handle(
            ReaderEvent.DownloadStart(
                documentId,
                userRepository.currentProfile.id,
                uuidProvider.getUuid()
            )
        )
    }

    private fun trackDownloadStopped(documentId: String) {
        analytics.handle(
            ReaderEvent.DownloadStop(
                documentId,
                userRepository.currentProfile.id,
                uuidProvider.getUuid()
            )
        )
    }

    companion object {

        /**
         * The object passed in is changed and returned as the same instance, with the start event
         * sent before the changes and the download started before the record is saved and the
         * notification shown.
         */
        private fun markDownloaded(
            downloader: DocumentDownloader,
            magazineDocument: DownloadedDocument
        ): DownloadedDocument {

            downloader.trackDownloadStarted(magazineDocument.id)

            magazineDocument.apply {
                fileDownloadTimestamp = System.currentTimeMillis()
                state = DownloadedDocumentState.ACTIVE
                type = 1
            }

            downloader.enqueueDownload(magazineDocument)
            downloader.documentsRepository.updateDocuments(listOf(magazineDocument))
            downloader.deviceNotifications.startDownload(magazineDocument)

            return magazineDocument
        }

        /**
         * Called for each progress emission; throwing inside doOnNext turns an Error state into
         * onError for the whole download stream.
         */
        private fun rethrowFailure(progress: DownloadProgress) {
            val state = progress.state
            if (state is DownloadState.Error) {
                throw state.throwable
            }
        }

        /**
         * Only a warning is written and nothing is rethrown, so a failed download ends here
         * without a DownloadStop event.
         */
        private fun logError(error: Throwable) {
            Logger.warn("DownloadStop PdfEvent, from RetryDownloadInteractor, is not sent. Download failed.")
        }

    }

    private fun markDownloadedAsync(magazineDocument: DownloadedDocument): Single<DownloadedDocument> =
        Single.fromCallable { markDownloaded(this, magazineDocument) }
            .subscribeOn(Schedulers.io())

}
