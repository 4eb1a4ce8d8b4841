package app.download2

import app.download.PdfFileStorage

/**
 * Interactor to check if cache has enough space to download a new document
 */
class CacheSpaceChecker(
    private val fileManager: PdfFileStorage,
) {

    /**
     * @param requiredFreeSpace required space in bytes
     * @return true if cache contains required free space, also true for negative input requiredFreeSpace
     */
    fun hasEnoughSpace(requiredFreeSpace: Long): Boolean {
        // The comparison is strict, so an exact fit fails. For example, 500 bytes required with
        // 500 free returns false.
        return requiredFreeSpace < fileManager.freeCacheSpace
    }
}
