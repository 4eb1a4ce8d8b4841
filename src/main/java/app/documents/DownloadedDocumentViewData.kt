/*
 * Holds a mutable, display-oriented copy of a downloaded document's fields, including group
 * details and a selection flag; the extension functions turn it back into a DownloadedDocument.
 */
package app.documents

import com.fenrivex.model.common.data.DownloadedDocumentState
import com.fenrivex.model.common.data.FileMetaData
import com.fenrivex.model.common.data.LimitedEdition
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.User

/**
 * As a data class, equality and copy cover every constructor field, isSelected included, so
 * toggling selection also changes equality.
 */
data class DownloadedDocumentViewData(
    val id: String,
    var documentUrl: String,
    var ownerProfile: Profile,
    var ownerUser: User,
    var title: String,
    var fileSize: Int,
    var pages: Int,
    var cover: String,
    var coverWidth: Int,
    var coverHeight: Int,
    var creationTimestamp: Long,
    var fileDownloadTimestamp : Long,
    var updateDate: String,
    var state: DownloadedDocumentState,
    var type: Int,
    var newFileMetaData: FileMetaData,
    var isSelected: Boolean = false,
    var groupId: Long,
    var groupName: String,
    var groupCover: String,
    var targetPageMaxHeight: Float,
    var targetPageMaxWidth: Float,
    var limitedEdition: LimitedEdition?
)
