/*
 * Values the reader needs to open one document; page may be null.
 */
package app.magazine

data class MagazineReaderParams(
    val id: String,
    val title: String,
    val publicationIssueTitle: String,
    val fileSize: Int,
    val documentUrl: String,
    val documentCover: String,
    val page: Int?,
    val groupName: String,
    val coverWidth: Int,
    val coverHeight: Int
)
