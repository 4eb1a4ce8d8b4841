/*
 * Holds one downloaded document: identity, owner, title, cover size, timestamps, group details,
 * file metadata and an optional limited edition. Only id is val; every other field can be
 * reassigned in place.
 */
package com.fenrivex.model.common.data

data class DownloadedDocument(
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
    var fileDownloadTimestamp: Long,
    var updateDate: String,
    var state: DownloadedDocumentState,
    var type: Int,
    var groupId: Long,
    var groupName: String,
    var groupCover: String,
    var fileMetaData: FileMetaData,
    var targetPageMaxHeight: Float,
    var targetPageMaxWidth: Float,
    var limitedEdition: LimitedEdition?
) {
    /**
     * Named values for the Int type field; the constructor still accepts any Int.
     */
    companion object {
        const val CREATED_BY_USER = 1
        const val CREATED_BY_SERVER = 2
    }
}
