/*
 * Deletes documents on the io scheduler. Downloads for all the given ids are stopped first, then
 * the DAO deletes the records and returns a map from each document to a flag. For each entry the
 * cover image is removed, the download notification is cancelled and one analytics event is sent.
 * The event is DownloadRemove if the flag is true, the type is 2 or the document is expired;
 * otherwise it is DownloadCancel. The map is then discarded and the Completable finishes.
 */
package app.download2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.events.ReaderEvent
import app.downloads.DownloadedDocumentDao
import app.download.DownloadManager
import app.imagecache.ImageStore
import app.notifications.DeviceNotifications
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.DownloadedDocumentState
import app.device.UuidProvider
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * Deletes documents: stops their downloads, removes their covers and notifications and tracks the removal
 */
class ExpiredDocumentsCleaner(
    private val documentsRepository: DownloadedDocumentDao,
    private val imagesRepository: ImageStore,
    private val userRepository: UserRepository,
    private val deviceNotifications: DeviceNotifications,
    private val downloadsManager: DownloadManager,
    private val analytics: ScreenHandler,
    private val uuidProvider: UuidProvider
) {

    /**
     * If stopByIds throws, the Completable fails before any record is deleted; observeOn moves the
     * per-document handling onto io whatever thread the DAO emits on.
     */
    fun deleteDocuments(documents: List<DownloadedDocument>): Completable =
        Completable.fromCallable { removeDownloads(this, documents) }
            .subscribeOn(Schedulers.io())
            .andThen(documentsRepository.deleteDocumentsAsync(documents))
            .observeOn(Schedulers.io())
            .doOnSuccess { handleDeletedDocuments(this, it) }
            .ignoreElement()

    /**
     * True only when the flag is false and the state is EXPIRED, so it can change the event only
     * for entries whose flag is false.
     */
    private fun isExpired(isDocumentFileDeleted: Boolean, document: DownloadedDocument): Boolean {
        //if document was expired, but we know about DELETE state
        //then we don't need to mark document as expired
        return !isDocumentFileDeleted && document.state == DownloadedDocumentState.EXPIRED
    }

    private fun processDeletedDocuments(documents: Map<DownloadedDocument, Boolean>) {
        // The profile id is read once and used for every document in the map.
        val selectedUserProfileId = userRepository.currentProfile.id
        documents.forEach {
            val document = it.key
            val isDocumentFileDeleted = it.value

            imagesRepository.remove(document.cover)
            deviceNotifications.cancelDownload(document.id)

            trackDocumentRemoval(isDocumentFileDeleted, document, selectedUserProfileId)
        }
    }

    private fun trackDocumentRemoval(
        isDocumentFileDeleted: Boolean,
        document: DownloadedDocument,
        selectedUserProfileId: Long
    ) {
        // For example, flag false and type 2 gives DownloadRemove, flag false with type 1 and
        // state EXPIRED also gives DownloadRemove, and flag false with type 1 and state ACTIVE
        // gives DownloadCancel.
        if (
            isDocumentFileDeleted
            || document.type == 2
            || isExpired(isDocumentFileDeleted, document)
        ) {
            analytics.handle(
                ReaderEvent.DownloadRemove(
                    document.id,
                    selectedUserProfileId,
                    uuidProvider.getUuid()
                )
            )
        } else {
            analytics.handle(
                ReaderEvent.DownloadCancel(
                    document.id,
                    selectedUserProfileId,
                    uuidProvider.getUuid()
                )
            )
        }
    }

    companion object {

        private fun removeDownloads(
            cleaner: ExpiredDocumentsCleaner,
            documents: List<DownloadedDocument>
        ) {
            cleaner.downloadsManager.stopByIds(documents.map { it.id })
        }

        private fun handleDeletedDocuments(
            cleaner: ExpiredDocumentsCleaner,
            it: Map<DownloadedDocument, Boolean>
        ) {
            cleaner.processDeletedDocuments(it)
        }

    }

}
