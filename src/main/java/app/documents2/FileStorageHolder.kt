package app.documents2

import app.download.PdfFileStorage

/**
 * Holds the file storage reference.
 */
open class FileStorageHolder(
    private val fileManager: PdfFileStorage
)
