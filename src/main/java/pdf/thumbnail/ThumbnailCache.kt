package pdf.thumbnail

import unnamed.resolveFile
import java.io.File
import javax.crypto.SecretKey

/**
 * Provides access to already-generated thumbnails.
 */
class ThumbnailCache(
    /** Directory that contains the thumbnails. */
    private val imagesDir: File,
    /**
     * Pages that should appear blurred.
     */
    private val blurredPages: List<Int>,
    /**
     * Key the thumbnails were stored with; null for unencrypted thumbnails.
     */
    val secretKey: SecretKey?
) {

    /** Returns the file path of the thumbnail for the given page index. */
    fun getPagePath(pageIndex: Int): String? {
        // Finds only files written with the same key presence, because fileNameFor picks its
        // prefix from whether a key is given.
        val file = imagesDir.resolveFile(ThumbnailGenerator.Companion.fileNameFor(pageIndex, secretKey))
        return if (file.exists()) file.absolutePath else null
    }

    /** Returns true if the given page should be rendered as blurred. */
    fun isBlurred(pageIndex: Int): Boolean {
        // Linear scan over blurredPages on every call.
        return blurredPages.contains(pageIndex)
    }
}
