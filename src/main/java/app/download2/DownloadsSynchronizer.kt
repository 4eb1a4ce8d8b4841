/*
 * Reconciles the locally stored downloaded documents with the server's list of the user's
 * downloads. sync decides whether to run, based on an expiration timer or a force flag.
 * performSync fetches the server list and the stored rows together, then runs two steps in order:
 * first it deletes stored rows absent on the server, then it inserts new rows, updates existing
 * ones and drops files whose url changed. The timer is restarted only after a fully successful
 * run. As a side effect, the fetch also pushes action-required data to the user repository and the
 * search view model.
 */
package app.download2

import account.remote.UserRepository
import app.cache.ExpirationTimer
import app.download.DownloadManager
import app.download2.DocumentMapper.toDownloadedDocument
import app.download2.DocumentMapper.updateFromDocument
import app.download2.DocumentMapper.withoutDownloadIds
import app.downloads.DownloadedDocumentDao
import app.search.viewmodel.SearchViewModel
import app.device.UuidProvider
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.DownloadedDocumentState
import com.fenrivex.model.common.data.ProfileDownloads
import com.fenrivex.model.common.data.emptyProfile
import com.fenrivex.model.common.data.mapToDownloadIds
import io.reactivex.Completable
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Responsible for downloads synchronization.
 *
 * The main task of this class is to fetch actual information about a user downloads
 * and to update the corresponding entities in the local storage
 * and remove entities that shouldn't exist there anymore.
 */
class DownloadsSynchronizer(
    private val documentsRepository: DownloadedDocumentDao,
    private val userRepository: UserRepository,
    private val viewDataRepository: SearchViewModel,
    private val downloadsManager: DownloadManager,
    private val removeDocumentInteractor: ExpiredDocumentsCleaner,
    private val expirationValidator: ExpirationTimer = ExpirationTimer(0L, 0L),
    private val uuidProvider: UuidProvider,
) {

    /**
     * The expiration check runs when sync is called, not when the returned Completable is
     * subscribed. A Completable built here therefore keeps its decision even if it is subscribed
     * later.
     */
    fun sync(
        ignoreExpirationValidation: Boolean
    ): Completable {
        return if (ignoreExpirationValidation || expirationValidator.isExpired()) {
            performSync()
        } else {
            Timber.tag(TAG_APP_SYNC).d("Downloads synchronization: not expired yet, skipping.")
            Completable.complete()
        }
    }

    private fun performSync(): Completable {
        // zip waits for both Singles and emits one pair. If either fails, the whole sync fails and
        // is logged by doOnError.
        return Singles.zip(
            userRepository.fetchDownloads(uuidProvider.getUuid())
                .map { result ->
                    val profilesDownloads = result.label2

                    // These side effects happen as soon as the fetch succeeds, even if the later
                    // removal or sync steps fail.
                    userRepository.setActionRequired(profilesDownloads)
                    viewDataRepository.emitActionRequest(profilesDownloads)

                    result.value
                },
            documentsRepository.observeAllDownloads()
        )
            .doOnSubscribe {
                Timber.tag(TAG_APP_SYNC).d("Downloads synchronization started.")
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMapCompletable { userDownloadsWithDatabaseDownloads ->
                val userDownloads = userDownloadsWithDatabaseDownloads.first
                // The pair holds the server list first and the stored rows second.
                val databaseDownloads = userDownloadsWithDatabaseDownloads.second

                // concat subscribes to the second step only after the first completes, and not at
                // all if it errors. Because syncDownloadsAsync reads stored rows inside
                // fromAction, it sees the state after the removals.
                Completable.concat(
                    listOf(
                        removeMissingDocuments(userDownloads, databaseDownloads),
                        syncDownloadsAsync(userDownloads)
                    )
                )
            }
            .doOnComplete {
                Timber.tag(TAG_APP_SYNC).d("Downloads synchronization finished.")
                // A failed run does not restart the timer, so it does not postpone the next
                // unforced sync.
                expirationValidator.restart()
            }
            .doOnError { throwable ->
                Timber.tag(TAG_APP_SYNC).e(throwable, "Downloads synchronization failed.")
            }
    }

    /**
     * Deletes every cached document which is missing in the actual user downloads.
     */
    private fun removeMissingDocuments(
        actualUserDownloads: List<ProfileDownloads>,
        cachedDownloads: List<DownloadedDocument>
    ): Completable {
        // Every stored row is compared here, not only the current user's. For example, server ids
        // {a, b} and stored rows a, b, c mark only c for deletion.
        val downloadIdsToRemain = actualUserDownloads.mapToDownloadIds()
        val documentsToDelete = cachedDownloads.withoutDownloadIds(downloadIdsToRemain)
        return if (documentsToDelete.isNotEmpty()) {
            Timber.tag(TAG_APP_SYNC)
                .d("Downloads synchronization: removing documents: $documentsToDelete.")
            removeDocumentInteractor.deleteDocuments(documentsToDelete)
        } else {
            Timber.tag(TAG_APP_SYNC).d("Downloads synchronization: nothing to remove.")
            Completable.complete()
        }
    }

    /**
     * For each actual user download,
     * checks the presence of a corresponding entity in the cached downloads.
     * If the entity is missing, saves a new one.
     * If it is there, updates its url, title and update date.
     * If the url has changed, the document is marked as expired
     * and the files of the outdated document are removed.
     */
    private fun syncDownloadsAsync(
        actualUserDownloads: List<ProfileDownloads>
    ): Completable = Completable.fromAction {
        val user = userRepository.user
        // Stored rows are matched to server documents by id alone, across all of the user's
        // profiles.
        val cachedDownloads = documentsRepository.getDownloadsForUser(user.id)
        val newDownloads = mutableListOf<DownloadedDocument>()
        val updatedDownloads = mutableListOf<DownloadedDocument>()
        val outdatedDocuments = mutableListOf<DownloadedDocument>()
        //check actuality of the cached data and apply changes
        actualUserDownloads.forEach { profileDownloads ->
            val profileId = profileDownloads.id
            // A document id that appears more than once across profiles or groups is added to the
            // new or updated list once per occurrence.
            profileDownloads.groupDownloads.forEach { groupDownload ->
                groupDownload.documents.forEach { serverData ->
                    val cachedDownload = cachedDownloads.find { it.id == serverData.id }
                    // For example, a stored row with url u1 and a server entry with u2 yields an
                    // updated row with u2 and state EXPIRED. The original u1 row goes to
                    // outdatedDocuments so that its files are deleted.
                    if (cachedDownload != null) {
                        val updatedDownload = cachedDownload.updateFromDocument(serverData)
                        // if doc url changed, mark the doc as expired
                        if (cachedDownload.documentUrl != updatedDownload.documentUrl) {
                            updatedDownload.state = DownloadedDocumentState.EXPIRED
                            outdatedDocuments.add(cachedDownload)
                        }
                        updatedDownloads.add(updatedDownload)
                    } else {
                        // A server profile id missing from the local user's profiles falls back to
                        // emptyProfile().
                        val profile = user.profiles.find { it.id == profileId } ?: emptyProfile()
                        val newDownload = groupDownload.toDownloadedDocument(
                            ownerUser = user,
                            ownerProfile = profile,
                            userDocument = serverData
                        )
                        newDownloads.add(newDownload)
                    }
                }
            }
        }

        // save new documents
        if (newDownloads.isNotEmpty()) {
            Timber.tag(TAG_APP_SYNC)
                .d("Downloads synchronization: saving new documents: $newDownloads.")
            documentsRepository.insertDocuments(newDownloads)
        } else {
            Timber.tag(TAG_APP_SYNC).d("Downloads synchronization: no new documents to save.")
        }

        // update existing documents
        if (updatedDownloads.isNotEmpty()) {
            Timber.tag(TAG_APP_SYNC)
                .d("Downloads synchronization: updating existed documents: $updatedDownloads.")
            documentsRepository.updateDocuments(updatedDownloads)
        } else {
            Timber.tag(TAG_APP_SYNC)
                .d("Downloads synchronization: no documents that requires an update.")
        }

        // This step runs after inserts and updates. Running downloads are stopped before their
        // files are deleted, and files are located through the pre-update rows, which still hold
        // the old url.
        if (outdatedDocuments.isNotEmpty()) {
            Timber.tag(TAG_APP_SYNC)
                .d("Downloads synchronization: removing expired documents files: $outdatedDocuments.")
            downloadsManager.stopByIds(
                outdatedDocuments.map { it.id }
            )
            documentsRepository.deleteDocumentFiles(outdatedDocuments)
        } else {
            Timber.tag(TAG_APP_SYNC).d("Downloads synchronization: no documents with expired files.")
        }

    }

    companion object {
        private const val TAG_APP_SYNC = "APP_SYNC"
    }
}
