/*
 * Holds one progress sample; the defaults mean zero bytes in an inactive Initial state.
 */
package app.download

import app.download.DownloadState.Companion.ofInitial

data class DownloadProgress(
    val bytesReceived: Long = 0,
    val totalBytes: Long = 0,
    val progress: Int = 0,
    val state: DownloadState = ofInitial(false)
) {

    companion object
}
