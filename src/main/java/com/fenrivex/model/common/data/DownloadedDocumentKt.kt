/*
 * Extension helpers that read download progress and group naming from a DownloadedDocument and
 * copy it into view data, sharing no state of their own.
 */
@file:JvmName("DownloadedDocumentKt")

package com.fenrivex.model.common.data

import app.documents.DownloadedDocumentViewData
import app.download.isInitialOrIdle

/**
 * The result comes straight from isInitialOrIdle on the download progress state.
 */
fun DownloadedDocument.isDownloadInProgress(): Boolean {
    return fileMetaData.downloadProgress.state.isInitialOrIdle()
}

fun DownloadedDocument.isLimitedEdition(): Boolean {
    return limitedEdition != null
}

/**
 * Computed on each read, not clamped: totalBytes 1000 and bytesReceived 400 give 600.
 */
val DownloadedDocument.notLoadedBytes: Long
    get() = this.fileMetaData.downloadProgress.totalBytes - this.fileMetaData.downloadProgress.bytesReceived

/**
 * A blank groupName (empty or whitespace) yields title alone; groupName "Weekly" with title "Issue
 * 3" yields "Weekly - Issue 3".
 */
val DownloadedDocument.publicationIssueTitle: String
    get() = if (groupName.isNotBlank()) "$groupName - $title" else title

/**
 * Copies each field by name, passing fileMetaData as newFileMetaData; isSelected defaults to
 * false.
 */
fun DownloadedDocument.mapToDownloadedDocumentViewData(isSelected: Boolean = false): DownloadedDocumentViewData {
    return DownloadedDocumentViewData(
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
        newFileMetaData = fileMetaData,
        isSelected = isSelected,
        groupId = groupId,
        groupName = groupName,
        groupCover = groupCover,
        targetPageMaxHeight = targetPageMaxHeight,
        targetPageMaxWidth = targetPageMaxWidth,
        limitedEdition = limitedEdition,
    )
}
