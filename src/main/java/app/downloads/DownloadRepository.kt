/*
 * Implements the downloaded-document store on top of a local storage provider, a file downloader
 * built in the constructor, and two remote API endpoints. Stored rows become DownloadedDocument
 * values by pairing each row with file metadata from the downloader and with the user and profile
 * looked up from the locally stored user. Blocking storage and file work is wrapped in Rx Single,
 * Completable or Flowable sources subscribed on the io scheduler. Favorite states live only in an
 * in-memory ExpiringList, and each add or group clear hands it a freshly built list through
 * update. The observe methods combine a row stream with the downloader's all-file-metadata stream,
 * so results re-emit when either side changes.
 */
package app.downloads

import app.cache.ExpiringList
import app.documents.dao.DownloadedDocumentEntity
import app.documents.dao.PublicationGroup
import app.documents.dao.StoreProvider
import app.documents.dao.toDownloadedDocument
import app.documents.dao.toEntity
import app.download.DownloadManager
import app.download.PdfFileStorage
import app.documents2.ProtectedFileResolver
import app.dto.ApiMetaData
import app.dto.ApiProvider
import app.dto.FavoritePayload
import app.dto.MagazineDocumentResult
import app.dto.toMagazineDocument
import app.tracking.Optional
import com.github.barteksc.pdfviewer.PdfiumDownloadManager
import com.fenrivex.model.common.data.CoverImage
import com.fenrivex.model.common.data.Covers
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.DownloadedDocumentState
import com.fenrivex.model.common.data.FavoriteMagazineState
import com.fenrivex.model.common.data.FileMetaData
import com.fenrivex.model.common.data.GroupDownloads
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.MagazineRelease
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.ProfileDownloads
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.emptyProfile
import com.fenrivex.model.common.data.emptyUser
import com.fenrivex.model.common.data.profileDownloads
import com.fenrivex.model.common.network.util.ErrorException
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import unnamed.dataOf
import unnamed.toApiMessageError
import unnamed.toCompletable
import java.util.concurrent.TimeUnit

/**
 * Primary data repository backing the application's download.
 *
 * This repository provides all CRUD operations and observable queries
 * for [DownloadedDocument] records, delegating file-system interactions
 * to [FixedDocumentRepository] and remote API calls to [ApiProvider].
 */
class DownloadRepository(
    private val api: ApiProvider,
    private val gson: Gson,
    private val storage: StoreProvider,
    fileManager: PdfFileStorage,
    downloadsManager: DownloadManager,
    getPdfFileInteractor: ProtectedFileResolver,
    pdfiumDownloadManager: PdfiumDownloadManager,
) : DownloadedDocumentDao {

    // ---- Downloader abstraction (fixed documents) ----

    private val downloader: FixedDocumentRepository = FixedDocumentRepository(
        fileManager = fileManager,
        downloadsManager = downloadsManager,
        getPdfFileInteractor = getPdfFileInteractor,
        pdfiumDownloadManager = pdfiumDownloadManager,
    )
    // ---- In-memory cache ----

    private val favoriteStates = ExpiringList<FavoriteMagazineState>(-1000)


    // ---- Favorite State Management ----

    /**
     * Replaces the cached state of the same document with [newState], or appends it.
     */
    private fun replaceFavorite(
        favorites: ExpiringList<FavoriteMagazineState>,
        newState: FavoriteMagazineState,
    ) {
        // Only the first state with the same documentId is replaced. The new state goes to the
        // end, so cached [doc1 favorite, doc2] plus doc1 unfavorited becomes [doc2, doc1
        // unfavorited].
        val current = favorites.getItems().firstOrNull { it.documentId == newState.documentId }
        val mutableList = mutableListOf<FavoriteMagazineState>()
        // Copies the current items so the list passed to update is a new one rather than the one
        // returned by getItems.
        mutableList.addAll(favorites.getItems())

        // remove drops the first element equal to current, which is the element found above.
        if (current != null) mutableList.remove(current)
        mutableList.add(newState)
        favorites.update(mutableList.toList())
    }

    /**
     * The pair is one combineLatest emission: the rows and a metadata map keyed by document id.
     * Output order follows the row order.
     */
    private fun documentsFromPair(
        documents: Pair<List<DownloadedDocumentEntity>, Map<String, FileMetaData>>,
    ): List<DownloadedDocument> =
        mutableListOf<DownloadedDocument>().apply {
            documents.first.forEach { document ->
                add(
                    toDownloadedDocument(
                        document = document,
                        fileMetaData =
                        findFileMetaData(
                            documents.second,
                            document.id,
                            document.documentUrl
                        ),
                    ),
                )
            }
        }

    private fun firstDocumentResult(
        documents: Pair<List<DownloadedDocumentEntity>, Map<String, FileMetaData>>,
    ): Optional<DownloadedDocument> {
        // An empty row list, for example after the document is deleted, yields an empty Optional
        // rather than an error, which observeDocumentState then compares like any other result.
        val document = documents.first.firstOrNull() ?: return Optional(null)
        return Optional(
            toDownloadedDocument(
                document = document,
                fileMetaData =
                findFileMetaData(
                    documents.second,
                    document.id,
                    document.documentUrl
                ),
            ),
        )
    }

    private fun toDownloadedDocument(
        document: DownloadedDocumentEntity,
        fileMetaData: FileMetaData,
    ): DownloadedDocument {
        // Pair.first is the User and Pair.second the Profile; the entity extension takes the
        // profile first, hence the swapped order.
        val owner = findOwnerAndProfile(document.ownerUserId, document.ownerProfileId)
        return document.toDownloadedDocument(owner.second, owner.first, fileMetaData)
    }

    private fun findOwnerAndProfile(userId: Long, profileId: Long): Pair<User, Profile> {
        val userLocalState = storage.publicationGroupDao
        // Only the currently stored user is known here. A row owned by any other user id gets
        // emptyUser(), while its profile is still searched among the current user's profiles and
        // falls back to emptyProfile().
        val foundUser = if (userLocalState.getUser().id == userId) userLocalState.getUser() else emptyUser()
        val foundProfile =
            userLocalState.getUser().profiles.firstOrNull { it.id == profileId } ?: emptyProfile()

        return Pair(foundUser, foundProfile)
    }

    /**
     * Metadata from the observed map wins. For example, if metas holds "d1", that entry is used;
     * if "d2" is absent, the downloader's fixed-document metadata for "d2" and its URL is used
     * instead.
     */
    private fun findFileMetaData(
        metas: Map<String, FileMetaData>,
        documentId: String,
        documentUrl: String,
    ): FileMetaData =
        metas[documentId]
            ?: downloader.getFixedDocumentMetaData(
                documentId,
                documentUrl
            )

    private fun profileDownloadsOf(profileId: Long): ProfileDownloads {
        // An unknown profile id still produces a ProfileDownloads, carrying the name and avatar of
        // emptyProfile(). Groups are read for the current user and the given profile.
        val profile = storage.publicationGroupDao.getUser().profiles.find { it.id == profileId } ?: emptyProfile()
        val groups = storage.downloadedDocumentDao.getPublicationGroups(storage.publicationGroupDao.getUser().id, profileId)
        return profileDownloads(profileId, profile.name, profile.avatar, toGroupDownloads(groups))
    }

    /**
     * Unlike findFileMetaData, each row's metadata comes straight from the downloader's
     * getDocumentFileMetaData call, one call per row, with no precomputed map.
     */
    private fun toDownloadedDocuments(items: List<DownloadedDocumentEntity>) =
        items.mapNotNull { document ->
            val fileMetaData =
                downloader.getDocumentFileMetaData(document.id, document.documentUrl)
            val owner = findOwnerAndProfile(document.ownerUserId, document.ownerProfileId)

            document.toDownloadedDocument(
                owner.second,
                owner.first,
                fileMetaData
            )
        }

    private fun toGroupDownloads(items: List<PublicationGroup>) =
        items.map {
            // Every group must carry a cover: a null groupCover throws here and fails the whole
            // list. The one image fills all four cover slots, and each group gets an empty
            // document list.
            val image = CoverImage(it.coverWidth, it.coverHeight, it.groupCover!!)
            val cover = Covers(image, image, image, image)
            GroupDownloads(it.groupId, it.groupName, true, cover, emptyList())
        }

    private fun addFavorite(
        favorites: ExpiringList<FavoriteMagazineState>,
        newState: FavoriteMagazineState,
    ) {
        // With an empty cache the new state becomes the only item; otherwise it replaces any
        // existing state for the same document.
        if (favorites.hasItems())
            replaceFavorite(favorites, newState)
        else favorites.update(listOf(newState))
    }

    private fun clearPublicationGroup(
        favorites: ExpiringList<FavoriteMagazineState>,
        groupId: Long,
    ) {
        // States in the cleared group are kept but flipped to not favorite, and they move to the
        // end. For example, [g1 doc1 favorite, g2 doc2] cleared for g1 gives [g2 doc2, g1 doc1 not
        // favorite].
        val states = favorites.getItems().filter { it.publicationGroupId == groupId }
        favorites.update(
            favorites.getItems().filter { it.publicationGroupId != groupId } +
                states.map { it.copy(isFavorite = false) },
        )
    }

    private fun createDownloadedDocument(
        document: MagazineDocument,
        documentFileMetaData: FileMetaData,
    ): DownloadedDocument {
        // The new row is always owned by the currently stored profile and user, not by anything
        // carried on the MagazineDocument.
        val userState = storage.publicationGroupDao
        val profile = userState.getProfile()
        val user = userState.getUser()
        val downloadedDocument = document.toDownloadedDocument(profile.id, user.id)
        // The row is inserted before the value is returned. The returned value is built from the
        // inserted entity plus the metadata supplied by the caller.
        storage.downloadedDocumentDao.insert(downloadedDocument)
        return downloadedDocument.toDownloadedDocument(profile, user, documentFileMetaData)
    }

    /**
     * The documents' rows are deleted, then their files. Ids reported by the downloader with no
     * matching document are dropped, and when ids repeat, only the first matching document is
     * used.
     */
    private fun deleteDocumentsWithFiles(documents: List<DownloadedDocument>): Map<DownloadedDocument, Boolean> {
        // Rows go first, so they are already removed when the file deletion runs. The downloader's
        // map is keyed by document id.
        val documentIds = documents.map { it.id }
        storage.downloadedDocumentDao.deleteDocuments(documentIds)
        return downloader.deleteFiles(documentIds)
            .mapNotNull { entry ->
                val document = documents.find { document -> document.id == entry.key }
                if (document != null) {
                    Pair(document, entry.value)
                } else {
                    null
                }
            }
            .toMap()
    }

    override fun removeMagazineRelease(magazineId: String, profileId: Long) {
        storage.magazineReleaseStore.removeRelease(magazineId, profileId)
    }

    /**
     * A document with no cached state counts as not a favorite, the same as one whose group was
     * cleared.
     */
    override fun isMagazineFavorite(magazineId: String) =
        getFavoriteMagazineState(magazineId)?.isFavorite ?: false

    /**
     * Goes through the downloader's createFixedDocument call, not the getFixedDocumentMetaData
     * fallback that findFileMetaData uses.
     */
    override fun getFileMetaData(documentId: String, documentUrl: String) =
        downloader.createFixedDocument(documentId, documentUrl)

    /**
     * Scoped to the currently stored user id plus the given profile and group ids.
     */
    override fun getDownloadsByGroups(
        profileId: Long,
        groupIds: List<Long>,
    ): List<DownloadedDocument> =
        toDownloadedDocuments(
            storage.downloadedDocumentDao.getDocumentsByGroups(
                storage.publicationGroupDao.getUser().id,
                profileId,
                groupIds,
            ),
        )

    override fun insertDocument(document: DownloadedDocument) {
        storage.downloadedDocumentDao.insert(document.toEntity())
    }

    /**
     * A one-shot read, not a stream. The document is wrapped in Optional because an Rx Single
     * cannot emit null when the row is missing.
     */
    override fun observeDocument(
        documentId: String,
        documentUrl: String,
    ): Single<Optional<DownloadedDocument>> =
        Single
            .fromCallable {
                Optional(findDocument(documentId, documentUrl))
            }
            .subscribeOn(Schedulers.io())

    /**
     * Rows are scoped to the current user and the given profile. Each emitted row list is mapped
     * again in full, with a downloader metadata call per row.
     */
    override fun observeDownloads(profileId: Long) =
        storage.downloadedDocumentDao
            .observeDocumentsByProfile(storage.publicationGroupDao.getUser().id, profileId)
            .subscribeOn(Schedulers.io())
            .map { toDownloadedDocuments(it) }

    override fun getMagazineReleases(profileId: Long): List<MagazineRelease> =
        storage.magazineReleaseStore.getReleases(profileId)

    override fun insertMagazineRelease(magazineRelease: MagazineRelease, profileId: Long) {
        storage.magazineReleaseStore.saveRelease(magazineRelease, profileId)
    }

    /**
     * Reads the same favorites endpoint as observeMagazine, but returns only the mapped document,
     * without cookies or paging data.
     */
    override fun observeMagazineDocument(id: String): Single<MagazineDocument> =
        api.favorites.getDocument(id)
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .map { it.toMagazineDocument() }

    /**
     * Sends only the add payload to the remote API. The in-memory favoriteStates are not touched,
     * so callers update them separately through saveFavoriteMagazine.
     */
    override fun sendFavoriteAdded(
        documentId: String,
        profileId: Long,
    ): Completable =
        api.hiddenTitles
            .sendFavorite(FavoritePayload.newAdd(profileId, documentId))
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)

    override fun deleteDocumentsAsync(documents: List<DownloadedDocument>): Single<Map<DownloadedDocument, Boolean>> =
        Single
            .fromCallable {
                deleteDocumentsWithFiles(documents)
            }
            .subscribeOn(Schedulers.io())

    /**
     * The result is whatever the downloader reports for this id. The row deletion happens either
     * way.
     */
    override fun deleteDocument(documentId: String): Boolean {
        // The row is deleted even when the document has no file left.
        storage.downloadedDocumentDao.deleteDocument(documentId)
        return downloader.deleteFiles(documentId)
    }

    /**
     * Page progress is stored per profile and read for the currently stored profile. updatePage
     * writes it for that same profile.
     */
    override fun getDocumentState(id: String): Int {
        val profileId = storage.publicationGroupDao.getProfile().id
        return storage.pageProgressStore.getPage(id, profileId)
    }

    /**
     * Same mapping as deleteDocumentsWithFiles, but the rows are kept.
     */
    override fun deleteDocumentFiles(documents: List<DownloadedDocument>): Map<DownloadedDocument, Boolean> {
        val documentIds = documents.map { it.id }
        return downloader.deleteFiles(documentIds)
            .mapNotNull { entry ->
                val document = documents.find { document -> document.id == entry.key }
                if (document != null) {
                    Pair(document, entry.value)
                } else {
                    null
                }
            }
            .toMap()
    }

    override fun observeAllDownloads(): Single<List<DownloadedDocument>> =
        storage.downloadedDocumentDao
            .observeAllDocuments(storage.publicationGroupDao.getUser().id)
            .subscribeOn(Schedulers.io())
            .map { toDownloadedDocuments(it) }

    /**
     * Unlike observeAllDownloads, this read is not filtered by the current user, so owners of
     * other users' rows resolve to emptyUser().
     */
    override fun getAllDownloads() = toDownloadedDocuments(storage.downloadedDocumentDao.getAllDocuments())

    /**
     * insertDocuments and updateDocuments issue the same insertAll call. Whether existing rows are
     * replaced is decided by insertAll.
     */
    override fun insertDocuments(documents: List<DownloadedDocument>) {
        storage.downloadedDocumentDao.insertAll(documents.map { it.toEntity() })
    }

    override fun getDownloadsForUser(userId: Long) =
        toDownloadedDocuments(storage.downloadedDocumentDao.getDocumentsByUser(userId))

    /**
     * Mirrors sendFavoriteAdded with the remove payload, and likewise leaves the in-memory
     * favorite states unchanged.
     */
    override fun sendFavoriteRemoved(
        documentId: String,
        profileId: Long,
    ): Completable =
        api.hiddenTitles
            .sendFavorite(FavoritePayload.newRemove(profileId, documentId))
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)

    /**
     * The state filter uses the enum ordinal, so stored values depend on the declaration order of
     * DownloadedDocumentState.
     */
    override fun observeDownloadedDocuments() =
        storage.downloadedDocumentDao
            .observeDocumentsByState(
                storage.publicationGroupDao.getUser().id,
                DownloadedDocumentState.ACTIVE.ordinal,
            )
            .subscribeOn(Schedulers.io())
            .map { toDownloadedDocuments(it) }

    /**
     * Returns null without touching the downloader when no row exists. A null documentUrl is
     * passed through to the downloader as is.
     */
    override fun findDocument(
        documentId: String,
        documentUrl: String?,
    ): DownloadedDocument? {
        val document = storage.downloadedDocumentDao.getDocument(documentId) ?: return null
        return toDownloadedDocument(
            document,
            downloader.getDocumentFileMetaData(documentId, documentUrl),
        )
    }

    /**
     * fromCallable runs once per subscription, so subscribing twice inserts the row twice.
     */
    override fun createDownload(
        document: MagazineDocument,
        documentFileMetaData: FileMetaData,
    ): Single<DownloadedDocument> =
        Single
            .fromCallable { createDownloadedDocument(document, documentFileMetaData) }
            .subscribeOn(Schedulers.io())

    override fun observeFileMetaData(
        id: String,
        documentUrl: String,
    ): Flowable<FileMetaData> {
        return downloader.observeDocumentFileMetaData(id, documentUrl)
            .subscribeOn(Schedulers.io())
    }

    override fun saveFavoriteMagazine(favoriteMagazine: FavoriteMagazineState) {
        addFavorite(favoriteStates, favoriteMagazine)
    }

    /**
     * For each emitted list of profile ids, builds one ProfileDownloads per id. Each one makes
     * blocking reads for the profile and its publication groups on the emitting thread.
     */
    override fun observeProfileDownloads(): Flowable<List<ProfileDownloads>> {
        return storage.downloadedDocumentDao
            .observeProfileIds(storage.publicationGroupDao.getUser().id)
            .subscribeOn(Schedulers.io())
            .map { group -> group.map { profileDownloadsOf(it) } }
    }

    override fun updateDocuments(documents: List<DownloadedDocument>) {
        storage.downloadedDocumentDao.insertAll(documents.map { it.toEntity() })
    }

    /**
     * Unlike observeMagazineDocument, this keeps the raw result together with the next link and
     * the actionRequired value from the response body.
     */
    override fun observeMagazine(id: String): Single<ApiMetaData<MagazineDocumentResult>> {
        return api.favorites.getDocument(id)
            .subscribeOn(Schedulers.io())
            .map {
                // A missing body or data turns the response into an ErrorException built from the
                // response, which fails the Single.
                it.body()?.data?.let { suggestion ->
                    val cookies = it.headers().values("Set-Cookie").joinToString("; ")
                    suggestion.cookies = cookies
                    ApiMetaData(suggestion, it.body()?.links?.next, it.body()?.actionRequired)
                } ?: throw ErrorException(it.toApiMessageError(gson))
            }
    }

    /**
     * Clears in order: favorites, downloader cache, page progress, releases, then rows. Because of
     * onErrorComplete, a step that throws stops the steps after it, yet the caller still sees
     * completion.
     */
    override fun clearAllDownloads(): Completable =
        Completable
            .fromCallable {
                favoriteStates.clear()
                downloader.clearCache()
                storage.pageProgressStore.clear()
                storage.magazineReleaseStore.clear()
                storage.downloadedDocumentDao.deleteAll()
            }
            .subscribeOn(Schedulers.io()).onErrorComplete()

    /**
     * Progress is keyed by document id and the currently stored profile, matching
     * getDocumentState.
     */
    override fun updatePage(id: String, page: Int) {
        storage.pageProgressStore.savePage(
            id,
            page,
            profileId = storage.publicationGroupDao.getProfile().id,
        )
    }

    /**
     * Wraps deleteDocument on the io scheduler; the Boolean is the downloader's deletion result.
     */
    override fun deleteDocumentAsync(document: DownloadedDocument): Single<Boolean> =
        Single.fromCallable { deleteDocument(document.id) }.subscribeOn(Schedulers.io())

    /**
     * Returns the first cached state for the id, or null when none is cached.
     */
    override fun getFavoriteMagazineState(documentId: String) =
        favoriteStates.getItems().find { it.documentId == documentId }

    override fun clearGroupFavorites(publicationGroupId: Long) {
        clearPublicationGroup(favoriteStates, publicationGroupId)
    }

    /**
     * Re-emits when the row changes or when metadata for any file changes, and the filter below
     * suppresses results equal to the previous one.
     */
    override fun observeDocumentState(documentId: String): Flowable<Optional<DownloadedDocument>> {
        val source1 =
            storage.downloadedDocumentDao.observeDocument(documentId).subscribeOn(Schedulers.io())
        // Emits on every file's metadata change, not only this document's, which is why the result
        // is deduplicated.
        val source2 = downloader.observeAllFileMetaData()

        // These variables are captured once per call, so they are shared by every subscription to
        // the returned Flowable.
        var fileMetaData: Optional<DownloadedDocument> = Optional(null)
        var optionalFirst = true

        // Emits the first result, then only results whose document changed.
        return Flowables.combineLatest(source1, source2)
            .subscribeOn(Schedulers.computation())
            .map { firstDocumentResult(it) }
            .filter { optionalFirst || it.getValue() != fileMetaData.getValue() }
            .doOnNext {
                // Remembers the last emitted result. For example, if another file's progress
                // changes and this document rebuilds equal to the last one, the filter drops it.
                fileMetaData = it
                optionalFirst = false
            }
    }

    override fun observeGroupDownloads(
        profileId: Long,
        groupId: Long,
    ): Flowable<List<DownloadedDocument>> {
        val source1 =
            storage.downloadedDocumentDao
                .observeDocumentsByGroup(
                    storage.publicationGroupDao.getUser().id,
                    profileId,
                    groupId,
                )
                .subscribeOn(Schedulers.io())
        // Any change to file metadata rebuilds the whole group list.
        val source2 = downloader.observeAllFileMetaData()
        // Combines the group's documents with all file metadata, debounced.
        return Flowables.combineLatest(source1, source2)
            .subscribeOn(Schedulers.computation())
            .debounce(60, TimeUnit.MILLISECONDS)
            .map { documentsFromPair(it) }
    }

    /**
     * Changes the state by writing whole entities back through insertAll, so every other field is
     * rewritten from the given documents.
     */
    override fun updateStates(
        documents: List<DownloadedDocument>,
        newState: DownloadedDocumentState,
    ) {
        val updated =
            documents.map {
                // The new state is stored as its ordinal, the same encoding
                // observeDownloadedDocuments filters on.
                it.toEntity().copy(documentState = newState.ordinal)
            }
        storage.downloadedDocumentDao.insertAll(updated)
    }
}
