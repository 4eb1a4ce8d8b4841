/*
 * Pairs a download's target file with its progress and temp flag.
 */
package com.fenrivex.model.common.data

import app.download.DownloadProgress
import java.io.File

data class FileMetaData(
    val outputFile: File,
    val isTemp: Boolean,
    val downloadProgress: DownloadProgress
)
