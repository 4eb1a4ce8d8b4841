package app.download2

import account.remote.UserRepository
import android.annotation.SuppressLint
import analytics.api.ScreenHandler
import analytics.events.ReaderEvent
import app.download.Download
import app.download.DownloadManager
import app.download.DownloadProgress
import app.download.DownloadState
import app.downloads.DownloadedDocumentDao
import app.imagecache.ImageStore
import app.notifications.DeviceNotifications
import app.device.UuidProvider
import com.fenrivex.common.MemoryAllocationException
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.FileMetaData
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.getLargeCover
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Interactor which initiates and control the process of document downloading and storing of the document
 * in the app.
 */
open class DownloadDocumentInteractor(
        private val documentsRepository: DownloadedDocumentDao,
        private val imagesRepository: ImageStore,
        private val userRepository: UserRepository,
        private val hasEnoughCacheSpaceInteractor: CacheSpaceChecker,
        private val deviceNotifications: DeviceNotifications,
        private val downloadsManager: DownloadManager,
        private val analytics: ScreenHandler,
        private val uuidProvider: UuidProvider
) {

    /**
     * Checks if enough space is available for the [MagazineDocument] and starts its download.
     * If there is not enough space, the result fails with a [MemoryAllocationException].
     *
     * @param magazineDocument [MagazineDocument] to download
     * @return returns the Single witch emits the object that represent the currently downloaded file
     */
    open fun checkStorageAndDownload(magazineDocument: MagazineDocument): Single<DownloadedDocument> {
        // The predicted size on disk is 2.2 times the file size.
        val downloadPredictedSize = (magazineDocument.fileSize.toDouble() * 2.2).toLong()

        // Example: a fileSize of 10,000,000 bytes checks for 22,000,000 bytes; toLong drops any
        // fraction.
        return if (hasEnoughCacheSpaceInteractor.hasEnoughSpace(downloadPredictedSize)) {
            downloadDocument(magazineDocument)
        } else {
            // With too little space the download is neither registered nor started; the result
            // only fails.
            Single.error(MemoryAllocationException("Can't allocate " + downloadPredictedSize +
                    " bytes for file: not enough space in memory"))
        }
    }

    /**
     * Registers the download of the [MagazineDocument] for the current user and then prepares and starts it.
     *
     * @param magazineDocument [MagazineDocument] of the files, which are requested to download
     * @return returns the Single object, that will provide access to the document downloaded and metadata about it
     */
    open fun downloadDocument(magazineDocument: MagazineDocument): Single<DownloadedDocument> =
            userRepository.linkDocumentToDevice(magazineDocument.id, uuidProvider.getUuid())
                    .subscribeOn(Schedulers.io())
                    .andThen(prepareAndDownload(magazineDocument))

    /**
     * Gets the file metadata of the document from the [documentsRepository], starts the download if needed
     * and creates the [DownloadedDocument].
     *
     * @param magazineDocument document to download
     * @return the processed [DownloadedDocument]
     */
    open fun prepareAndDownload(magazineDocument: MagazineDocument): Single<DownloadedDocument> {
        // This lookup and startDownloadIfNeeded run as soon as this method is called, which
        // downloadDocument does while building its chain, before registerDownload has finished. A
        // null pdfUrl is looked up as an empty string.
        val documentFileMetaData = documentsRepository.getFileMetaData(magazineDocument.id, magazineDocument.pdfUrl ?: "")
        startDownloadIfNeeded(magazineDocument, documentFileMetaData)
        return documentsRepository.createDownload(magazineDocument, documentFileMetaData)
                .subscribeOn(Schedulers.io())
                .doOnSuccess {
                    // Events are tracked before the notification is shown and the cover image is
                    // fetched.
                    onDownloadStateChanged(it)
                    // Show notification
                    deviceNotifications.startDownload(it)
                    // Download document cover image
                    imagesRepository.download(magazineDocument.getLargeCover().url)
                }
                .doOnError {
                    // On failure the download is stopped and the cover image removed; any
                    // Exception raised during this cleanup is only logged.
                    cleanUpFailedDownload(magazineDocument)
                }
    }

    private fun cleanUpFailedDownload(document: MagazineDocument) {
        try {
            downloadsManager.stop(document.id)
            documentsRepository.deleteDocument(document.id)
            imagesRepository.remove(document.getLargeCover().url)
        } catch (e: Exception) {
            Timber.w("Download is canceled with exception: " + e)
        }
    }

    /**
     * The method that handles the change of [DownloadState] and tracks the download events
     *
     * @param downloadedDocument entity, that holds an information about the latest [DownloadState]
     */
    private fun onDownloadStateChanged(downloadedDocument: DownloadedDocument) {
        val fileStatus = downloadedDocument.fileMetaData.downloadProgress.state
        // if the fileStatus is completed, the file is already there and no download was started, so the start and
        // the stop are tracked at once
        if (fileStatus == DownloadState.completed) {
            // With completed, startDownloadIfNeeded started nothing, so no completion
            // handler will track DownloadStop; it is tracked here instead.
            trackDownloadStarted(downloadedDocument.id)
            trackDownloadCompleted(downloadedDocument.id)
        } else {
            // Otherwise DownloadStop is tracked by startDownload once its download completes.
            trackDownloadStarted(downloadedDocument.id)
        }
    }

    private fun trackDownloadStarted(documentId: String) {
        analytics.handle(ReaderEvent.DownloadStart(documentId, userRepository.currentProfile.id, uuidProvider.getUuid()))
    }

    private fun trackDownloadCompleted(documentId: String) {
        analytics.handle(ReaderEvent.DownloadStop(documentId, userRepository.currentProfile.id, uuidProvider.getUuid()))
    }

    /**
     * Starts the download if the state is not [DownloadState.completed]
     *
     * @param magazineDocument current document that is provided by download
     * @param documentFileMetaData current metadata about the file of the document
     */
    private fun startDownloadIfNeeded(magazineDocument: MagazineDocument, documentFileMetaData: FileMetaData) {
        if (documentFileMetaData.downloadProgress.state != DownloadState.completed) {
            startDownload(magazineDocument, documentFileMetaData)
        }
    }

    /**
     * Starts the download of the [MagazineDocument]
     *
     * @param magazineDocument document to download
     * @param documentFileMetaData metadata about the file
     */
    @SuppressLint("CheckResult")
    private fun startDownload(magazineDocument: MagazineDocument, documentFileMetaData: FileMetaData) {
        // Uses the same empty-string fallback as the metadata lookup, so both use one URL value;
        // every download shares the fixed tag.
        val download = Download(magazineDocument.id, magazineDocument.pdfUrl
                ?: "", documentFileMetaData.outputFile, "FIXED_DOWNLOAD_TAG")

        // Progress carrying an Error state is rethrown, which turns it into a failure of this
        // stream.
        val completable = downloadsManager.start(download)
                .doOnNext { DownloadErrorRethrower.rethrowDownloadError(it) }
                .ignoreElements()

        // The Throwable handler only logs, so a failed download gets no DownloadStop event; the
        // other handler tracks DownloadStop.
        completable.subscribeBy(
                { DownloadStopLogger.logDownloadStopped(it) },
                { trackDownloadCompleted(magazineDocument.id) })
    }

    private object DownloadErrorRethrower {
        fun rethrowDownloadError(downloadProgress: DownloadProgress) {
            val state = downloadProgress.state
            if (state is DownloadState.Error) {
                throw state.throwable
            }
        }
    }

    private object DownloadStopLogger {
        fun logDownloadStopped(it: Throwable) {
            // The throwable itself is not included in this log line.
            Timber.w("DownloadStop PdfEvent, from DownloadInteractor, is not sent. Download failed.")
        }
    }
}
