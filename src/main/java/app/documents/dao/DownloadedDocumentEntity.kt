/*
 * Describes one downloaded document as stored locally: its owner profile and user, file and cover
 * metadata, timestamps, optional group, state and type codes, target page size and optional
 * limited-edition details.
 */
package app.documents.dao

data class DownloadedDocumentEntity(
    val id: String,
    val documentUrl: String,
    val ownerProfileId: Long,
    val ownerUserId: Long,
    val title: String,
    val fileSize: Int,
    val pages: Int,
    val cover: String,
    val coverWidth: Int,
    val coverHeight: Int,
    val creationTimestamp: Long,
    val fileDownloadTimestamp: Long,
    val updateDate: String,
    val groupId: Long?,
    val groupName: String?,
    val groupCover: String?,
    val documentState: Int,
    val documentType: Int,
    val targetPageMaxHeight: Float,
    val targetPageMaxWidth: Float,
    val isLimitedEdition: Boolean,
    val limitedEditionId: Long?,
    val limitedEditionCategory: String?,
    val limitedEditionExternalUrl: String?,
    val limitedEditionInternalTrackingUrl: String?
)
