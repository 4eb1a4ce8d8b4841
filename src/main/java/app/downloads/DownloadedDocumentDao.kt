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
import z8.b_2
import z8.f_2
import z8.q_2

/**
 * Storage for downloaded documents, their states, magazine releases and favorite states.
 */
interface DownloadedDocumentDao {

    /**
     * The state comes back as a raw Int code, not a DownloadedDocumentState.
     */
    fun getDocumentState(id: String): Int

    fun observeDocumentState(documentId: String): f_2<Optional<DownloadedDocument>>

    fun observeDocument(documentId: String, documentUrl: String): q_2<Optional<DownloadedDocument>>

    fun observeDownloads(profileId: Long): q_2<List<DownloadedDocument>>

    fun observeAllDownloads(): q_2<MutableList<DownloadedDocument>>

    fun getAllDownloads(): List<DownloadedDocument>

    fun observeProfileDownloads(): f_2<List<ProfileDownloads>>

    fun observeIsDownloaded(document: DownloadedDocument): q_2<Boolean>

    fun observeDownloadedDocuments(): q_2<MutableList<DownloadedDocument>>

    /**
     * Both the URL and the result may be null here, so callers must handle both.
     */
    fun findDocument(documentId: String, documentUrl: String?): DownloadedDocument?

    fun updateStates(documents: List<DownloadedDocument>, newState: DownloadedDocumentState)

    fun hasDocument(documentId: String): Boolean

    fun deleteGroup(publicationGroupId: Long)

    fun getMagazineReleases(profileId: Long): List<MagazineRelease>

    fun getDownloadsByGroups(profileId: Long, groupIds: List<Long>): List<DownloadedDocument>

    /**
     * Returns one flag for each given document, keyed by that document.
     */
    fun getDownloadStates(documents: List<DownloadedDocument>): Map<DownloadedDocument, Boolean>

    /**
     * Same keying as getDownloadStates, delivered as an observable result.
     */
    fun observeDownloadStates(documents: List<DownloadedDocument>): q_2<Map<DownloadedDocument, Boolean>>

    fun insertDocument(document: DownloadedDocument)

    fun deleteDocuments(documents: List<DownloadedDocument>)

    fun deleteDocumentForProfile(documentId: String, profileId: Long): b_2

    fun removeDocument(documentId: String, profileId: Long): b_2

    fun updateDocuments(documents: List<DownloadedDocument>)

    fun clearAllDownloads(): b_2

    fun updateProfileMagazine(magazineId: String, profileId: Long)

    fun insertMagazineRelease(magazineRelease: MagazineRelease, profileId: Long)

    fun createDownload(document: MagazineDocument, documentFileMetaData: FileMetaData): q_2<DownloadedDocument>

    fun observeMagazineDocument(id: String): q_2<MagazineDocument>

    fun getDownloadsForUser(userId: Long): MutableList<DownloadedDocument>

    fun isMagazineDownloaded(magazineId: String): Boolean

    fun updatePage(id: String, page: Int)

    /**
     * Requires a URL, unlike findDocument.
     */
    fun getFileMetaData(documentId: String, documentUrl: String): FileMetaData

    fun observeFileMetaData(id: String, documentUrl: String): f_2<FileMetaData>

    fun observeMagazine(id: String): q_2<ApiMetaData<MagazineDocumentResult>>

    fun saveFavoriteMagazine(favoriteMagazine: FavoriteMagazineState)

    /**
     * May return null, so callers must handle a missing state.
     */
    fun getFavoriteMagazineState(documentId: String): FavoriteMagazineState?

    fun observeGroupDownloads(profileId: Long, groupId: Long): f_2<List<DownloadedDocument>>
}
