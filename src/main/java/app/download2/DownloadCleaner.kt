/*
 * Holds a PDF file storage and a download manager but declares no members.
 */
package app.download2

import app.download.DownloadManager
import app.download.PdfFileStorage

class DownloadCleaner(
    private val fileManager: PdfFileStorage,
    private val downloadsManager: DownloadManager
)
