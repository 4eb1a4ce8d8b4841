/*
 * Lists the five states that decide which icon the loading button shows.
 */
package com.fenrivex.presentation.common.views.loadingButton

enum class DownloadState {
    DOWNLOAD, DOWNLOADING, ERROR, EXPIRED, DOWNLOADED
}
