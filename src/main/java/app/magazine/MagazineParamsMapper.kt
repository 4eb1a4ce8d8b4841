/*
 * Builds MagazineReaderParams, the flat value the reader is opened with, from either a remote
 * MagazineDocument or a DownloadedDocument, so both sources reach the reader in one shape. Each
 * function copies fields one to one and passes the page argument through untouched.
 */
package app.magazine

import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.getLargeCover
import com.fenrivex.model.common.data.getPublicationIssueTitle
import com.fenrivex.model.common.data.publicationIssueTitle

/**
 * page defaults to null here; a null pdfUrl becomes an empty documentUrl, and the cover comes from
 * the large cover image's url.
 */
fun MagazineDocument.fromMagazineDocument(page: Int? = null): MagazineReaderParams {
    return MagazineReaderParams(
        id = this.id,
        title = this.title,
        publicationIssueTitle = this.getPublicationIssueTitle(),
        fileSize = this.fileSize,
        documentUrl = this.pdfUrl ?: "",
        documentCover = this.getLargeCover().url,
        page = page,
        groupName = this.group.name,
        coverWidth = this.width,
        coverHeight = this.height
    )
}

fun DownloadedDocument.fromDownloadedDocument(page: Int?): MagazineReaderParams {
    return MagazineReaderParams(
        id = this.id,
        title = this.title,
        publicationIssueTitle = this.publicationIssueTitle,
        fileSize = this.fileSize,
        documentUrl = this.documentUrl,
        documentCover = this.cover,
        page = page,
        groupName = this.groupName,
        coverWidth = this.coverWidth,
        coverHeight = this.coverHeight
    )
}
