/*
 * Adds display helpers to DownloadedDocumentViewData and converts it back to the model type.
 */
package app.documents

import com.fenrivex.model.common.data.DownloadedDocument

fun DownloadedDocumentViewData.getDisplayTitle() : String {
    // Prefixes the group name: group "Series" with title "Part 1" gives "Series - Part 1", while a
    // blank or whitespace-only group name yields just the title.
    return if (groupName.isBlank()) title else groupName + " - " + title
}

fun DownloadedDocumentViewData.hasLimitedEdition() : Boolean {
    return limitedEdition != null
}

fun DownloadedDocumentViewData.toDownloadedDocument(): DownloadedDocument {
    // Copies the fields one to one, except that newFileMetaData becomes fileMetaData and
    // isSelected is dropped.
    return DownloadedDocument(
        id = id,
        documentUrl = documentUrl,
        ownerProfile = ownerProfile,
        ownerUser = ownerUser,
        title = title,
        fileSize = fileSize,
        pages = pages,
        cover = cover,
        coverWidth = coverWidth,
        coverHeight = coverHeight,
        creationTimestamp = creationTimestamp,
        fileDownloadTimestamp = fileDownloadTimestamp,
        updateDate = updateDate,
        state = state,
        type = type,
        groupId = groupId,
        groupName = groupName,
        groupCover = groupCover,
        fileMetaData = newFileMetaData,
        targetPageMaxHeight = targetPageMaxHeight,
        targetPageMaxWidth = targetPageMaxWidth,
        limitedEdition = limitedEdition,
    )
}
