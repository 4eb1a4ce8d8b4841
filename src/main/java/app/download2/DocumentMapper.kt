/*
 * Converts server download data into the stored DownloadedDocument model and back-fills existing
 * ones. Each public extension delegates to one private helper. The synchronizer uses these to
 * build new rows, refresh existing rows and pick out rows to delete.
 */
package app.download2

import com.fenrivex.model.common.data.DocumentDownloads
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.DownloadedDocumentState
import com.fenrivex.model.common.data.GroupDownloads
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.emptyFixedFileMetaData

internal object DocumentMapper {

    fun GroupDownloads.toDownloadedDocument(
        ownerUser: User,
        ownerProfile: Profile,
        userDocument: DocumentDownloads
    ): DownloadedDocument = createDownloadedDocument(ownerUser, ownerProfile, this, userDocument)

    /**
     * Despite the parameter name, this keeps only documents whose id is NOT in the set. For
     * example, documents a, b, c with set {b} give [a, c]. Order is preserved, and an empty set
     * returns every document.
     */
    fun List<DownloadedDocument>.withoutDownloadIds(
        downloadIdsToRemain: Set<String>
    ): List<DownloadedDocument> = filterOutIds(this, downloadIdsToRemain)

    fun DownloadedDocument.updateFromDocument(
        userDocument: DocumentDownloads
    ): DownloadedDocument = updateDocumentFields(this, userDocument)

    /**
     * Builds a fresh ACTIVE document whose per-file fields come from userDocument and whose group
     * fields come from userDocumentGroup. Target page sizes start at 0f and file metadata starts
     * empty.
     */
    private fun createDownloadedDocument(
        ownerUser: User,
        ownerProfile: Profile,
        userDocumentGroup: GroupDownloads,
        userDocument: DocumentDownloads
    ): DownloadedDocument {
        val id = userDocument.id
        val documentUrl = userDocument.pdfUrl
        val title = userDocument.title
        val length = userDocument.fileSize
        val pages = userDocument.pages
        val cover = userDocument.cover
        val width = userDocument.width
        val height = userDocument.height
        // The two timestamps come from separate clock reads, so they can differ by a few
        // milliseconds.
        val createDate = System.currentTimeMillis()
        val timestamp = System.currentTimeMillis()
        val updateDate = userDocument.updateDate
        val state = DownloadedDocumentState.ACTIVE
        val groupId = userDocumentGroup.id
        val name = userDocumentGroup.name
        // Falls back to an empty string when covers, the medium size or its url is null.
        val coverUrl = userDocumentGroup.covers?.medium?.url ?: ""
        val fixedFileMetaData = emptyFixedFileMetaData()
        val limitedEdition = userDocumentGroup.limitedEdition
        return DownloadedDocument(
            id = id,
            documentUrl = documentUrl,
            ownerProfile = ownerProfile,
            ownerUser = ownerUser,
            title = title,
            fileSize = length,
            pages = pages,
            cover = cover,
            coverWidth = width,
            coverHeight = height,
            creationTimestamp = createDate,
            fileDownloadTimestamp = timestamp,
            updateDate = updateDate,
            state = state,
            2,
            groupId = groupId,
            groupName = name,
            groupCover = coverUrl,
            fileMetaData = fixedFileMetaData,
            targetPageMaxHeight = 0f,
            targetPageMaxWidth = 0f,
            limitedEdition = limitedEdition
        )
    }

    /**
     * Builds a new list rather than changing the input, so the caller's list is left untouched.
     */
    private fun filterOutIds(
        documents: List<DownloadedDocument>,
        downloadIdsToRemain: Set<String>
    ): List<DownloadedDocument> {
        val result = mutableListOf<DownloadedDocument>()
        documents.forEach {
            if (!downloadIdsToRemain.contains(it.id)) {
                result.add(it)
            }
        }
        return result
    }

    /**
     * Only url, title and update date are replaced; state and every other field keep their stored
     * values. The synchronizer compares the url before and after this copy to detect a changed
     * file.
     */
    private fun updateDocumentFields(
        document: DownloadedDocument,
        userDocument: DocumentDownloads
    ): DownloadedDocument = document.copy(
        documentUrl = userDocument.pdfUrl,
        title = userDocument.title,
        updateDate = userDocument.updateDate
    )
}
