/*
 * Default metadata with an empty File path, not temporary, and an initial download state.
 */
package com.fenrivex.model.common.data

import app.download.DownloadProgress
import app.download.DownloadState
import java.io.File

fun emptyFixedFileMetaData(): FileMetaData {
    return FileMetaData(File(""), false, DownloadProgress(state = DownloadState.ofInitial(false)))
}
