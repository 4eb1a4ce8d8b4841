package app.progress2

/**
 * Progress of one file download: bytes received so far, the file's total length, and the percent
 * made of them (app.progress.scaleProgress).
 */
data class DownloadProgress(
    val bytes: Long,
    val total: Long,
    val percent: Int
)
