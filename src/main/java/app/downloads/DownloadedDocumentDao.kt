/*
 * Declares the storage contract for downloaded documents, magazine releases, favorite states and
 * document file metadata, with each operation offered either as a blocking call or as an RxJava
 * Single, Flowable or Completable. The methods fall into groups that share the same records:
 * reading and observing documents, inserting and updating them, deleting rows or files, and
 * tracking favorites and releases per profile.
 */
package app.downloads

import app.dto.ApiMetaData
import app.dto.MagazineDocumentResult
import app.tracking.Optional
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.DownloadedDocumentState
import com.fenrivex.model.common.data.FavoriteMagazineState
import com.fenrivex.model.common.data.FileMetaData
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.MagazineRelease
import com.fenrivex.model.common.data.ProfileDownloads
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

interface DownloadedDocumentDao {

    /**
     * The page last read in the document by the selected profile.
     */
    fun getDocumentState(id: String): Int

    /**
     * RxJava 2 streams cannot emit null, so an absent document is carried as an empty Optional
     * instead of ending the stream.
     */
    fun observeDocumentState(documentId: String): Flowable<Optional<DownloadedDocument>>

    /**
     * Takes the URL as well as the id, unlike observeDocumentState, and gives a single result
     * rather than a stream of changes.
     */
    fun observeDocument(documentId: String, documentUrl: String): Single<Optional<DownloadedDocument>>

    /**
     * Filters by profile, while observeAllDownloads and getAllDownloads take no profile and differ
     * only in being deferred or blocking.
     */
    fun observeDownloads(profileId: Long): Single<List<DownloadedDocument>>

    fun observeAllDownloads(): Single<List<DownloadedDocument>>

    fun getAllDownloads(): List<DownloadedDocument>

    fun observeProfileDownloads(): Flowable<List<ProfileDownloads>>

    fun deleteDocumentAsync(document: DownloadedDocument): Single<Boolean>

    fun observeDownloadedDocuments(): Single<List<DownloadedDocument>>

    /**
     * The URL may be null and the nullable return type allows for a document that is not found.
     */
    fun findDocument(documentId: String, documentUrl: String?): DownloadedDocument?

    fun updateStates(documents: List<DownloadedDocument>, newState: DownloadedDocumentState)

    /**
     * The Boolean result reports whether anything was deleted for that id.
     */
    fun deleteDocument(documentId: String): Boolean

    fun clearGroupFavorites(publicationGroupId: Long)

    fun getMagazineReleases(profileId: Long): List<MagazineRelease>

    fun getDownloadsByGroups(profileId: Long, groupIds: List<Long>): List<DownloadedDocument>

    /**
     * Deletes each given document's files; the flag says whether they were deleted, keyed by document.
     */
    fun deleteDocumentFiles(documents: List<DownloadedDocument>): Map<DownloadedDocument, Boolean>

    /**
     * Same keying as deleteDocumentFiles, with the rows deleted too, delivered as an observable result.
     */
    fun deleteDocumentsAsync(documents: List<DownloadedDocument>): Single<Map<DownloadedDocument, Boolean>>

    /**
     * Single and batch inserts sit side by side so callers with a list need not loop.
     */
    fun insertDocument(document: DownloadedDocument)

    fun insertDocuments(documents: List<DownloadedDocument>)

    fun sendFavoriteRemoved(documentId: String, profileId: Long): Completable

    fun sendFavoriteAdded(documentId: String, profileId: Long): Completable

    fun updateDocuments(documents: List<DownloadedDocument>)

    fun clearAllDownloads(): Completable

    fun removeMagazineRelease(magazineId: String, profileId: Long)

    fun insertMagazineRelease(magazineRelease: MagazineRelease, profileId: Long)

    /**
     * Builds a downloaded-document record from a magazine document and the metadata of its file,
     * emitting the created record.
     */
    fun createDownload(document: MagazineDocument, documentFileMetaData: FileMetaData): Single<DownloadedDocument>

    fun observeMagazineDocument(id: String): Single<MagazineDocument>

    fun getDownloadsForUser(userId: Long): List<DownloadedDocument>

    fun isMagazineFavorite(magazineId: String): Boolean

    fun updatePage(id: String, page: Int)

    /**
     * Blocking and streaming forms of the same lookup, both keyed by document id plus URL.
     */
    fun getFileMetaData(documentId: String, documentUrl: String): FileMetaData

    fun observeFileMetaData(id: String, documentUrl: String): Flowable<FileMetaData>

    fun observeMagazine(id: String): Single<ApiMetaData<MagazineDocumentResult>>

    fun saveFavoriteMagazine(favoriteMagazine: FavoriteMagazineState)

    /**
     * Returns null when no favorite state is stored for the document.
     */
    fun getFavoriteMagazineState(documentId: String): FavoriteMagazineState?

    fun observeGroupDownloads(profileId: Long, groupId: Long): Flowable<List<DownloadedDocument>>
}
