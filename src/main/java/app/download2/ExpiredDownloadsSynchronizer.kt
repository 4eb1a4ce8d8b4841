package app.download2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import app.cache.ExpirationTimer
import app.download.DownloadManager
import app.downloads.DownloadedDocumentDao
import app.device.UuidProvider
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.DownloadedDocumentState
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Synchronizes the documents which were downloaded a long time ago.
 *
 * @param documentsRepository    app documents repository.
 * @param downloadsManager       app downloads manager.
 * @param expirationValidator    timer to set documents expiration checking frequency.
 * @param analytics              analytics.
 */
open class ExpiredDownloadsSynchronizer(
        private val documentsRepository: DownloadedDocumentDao,
        private val downloadsManager: DownloadManager,
        private val userRepository: UserRepository,
        private val analytics: ScreenHandler,
        private val uuidProvider: UuidProvider,
        private val expirationValidator: ExpirationTimer = ExpirationTimer(0L)
) {

    /**
     * Launches checking of the downloads integrity.
     *
     * @return                              completable.
     */
    open fun syncExpiredDownloads(ignoreExpirationValidation: Boolean): Completable =
            if (ignoreExpirationValidation || expirationValidator.isExpired()) {
                // Runs when validation is forced or the timer reports expiry; otherwise the
                // completable below only logs that the check was skipped.
                documentsRepository.observeDownloadedDocuments()
                        .doOnSubscribe(SyncStartLogger::logSyncStarted)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .map { selectExpiredDocuments(it) }
                        .doOnSuccess {
                            // The list holds only documents whose fileDownloadTimestamp is at
                            // least 30 days old; one downloaded exactly 30 days ago already
                            // counts, since the check uses >=.
                            markDocumentsExpired(it)
                            // The timer restarts only after the expired documents are marked, so a
                            // run that fails before this point leaves it unrestarted.
                            expirationValidator.restart()
                            Timber.tag(TAG).d("Downloads timestamp validation finished.")
                        }
                        .doOnError(SyncFailureLogger::logSyncFailed)
                        .ignoreElement()
            } else {
                Completable.fromAction { logValidationSkipped() }
            }

    /**
     * Logs about the fact that the validation is not expired yet and is skipped.
     */
    private fun logValidationSkipped() {
        Timber.tag(TAG).d("Downloads timestamp validation: not expired yet, skipping.")
    }

    /**
     * Selects documents, which are expired. Means, that these documents were downloaded
     * at least thirty days ago.
     *
     * @param allDocuments              list of all downloaded documents.
     * @return                          selected documents, which are expired.
     */
    private fun selectExpiredDocuments(allDocuments: List<DownloadedDocument>):
            List<DownloadedDocument> =
            allDocuments.filter { DocumentExpiryChecker.isExpired(it) }

    /**
     * Marks expired documents and performs the needed manipulations with them. Saves expired
     * state, and stops the downloads of these documents.
     *
     * @param expiredDocuments          list of expired documents.
     */
    private fun markDocumentsExpired(
            expiredDocuments: List<DownloadedDocument>
    ) {
        // The EXPIRED state is saved before the downloads are stopped. An empty selection still
        // reaches both calls, with an empty list.
        documentsRepository.updateStates(expiredDocuments, DownloadedDocumentState.EXPIRED)
        val expiredDownloads = expiredDocuments.map { it.id }
        // Downloads are stopped by document id, so these ids must match the ids the downloads were
        // started with.
        downloadsManager.stopByIds(expiredDownloads)

        documentsRepository.deleteDocumentFiles(expiredDocuments)
        expiredDocuments.forEach {
            Timber.tag(TAG)
                    .d("Downloads timestamp validation, download ${it.id} is expired.")
        }
    }

    /**
     * Provider of log output strings, which are sent at different steps of the
     * expired documents synchronization workflow.
     */
    private object SyncStartLogger {

        /**
         * Logs on synchronization start.
         */
        fun logSyncStarted(disposable: Disposable) {
            Timber.tag(TAG).d("Downloads timestamp validation started.")
        }
    }

    /**
     * Provider of log output strings, which are sent at different steps of the
     * expired documents synchronization workflow.
     */
    private object SyncFailureLogger {

        /**
         * Logs on synchronization failure.
         *
         * @param exception         exception which can happen in case of synchronization error.
         */
        fun logSyncFailed(exception: Throwable) {
            Timber.tag(TAG).e(exception, "Downloads timestamp validation failed.")
        }
    }

    private companion object {
        /**
         * One tag for every log line of this synchronizer, so its messages can be filtered
         * together.
         */
        const val TAG = "APP_SYNC"
    }
}
