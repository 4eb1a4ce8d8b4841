package pdf.thumbnail

import unnamed.resolveFile
import unnamed.deleteIfExists
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.storage.EncryptedFileStore
import java.io.File
import javax.crypto.SecretKey
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Loads thumbnail "sheets" (grids of up to 64 pages each), slices each page back out of its sheet
 * and stores it as a separate file through the file loader, encrypted when a key is given.
 *
 * Sheet layout:
 *   A full sheet is an 8x8 grid.
 *   A partial last sheet with n pages uses ceil(sqrt(n)) columns and ceil(n / columns) rows, e.g.
 *   8 images: 3 rows, 3 columns
 *   6 images: 2 rows, 3 columns
 *   4 images: 2 rows, 2 columns
 *   1 image:  1 row,  1 column
 */
class ThumbnailGenerator(
    private val pageCount: Int,
    private val outputDir: File,
    private val fileLoader: EncryptedFileStore,
    private val headers: Map<String, String>,
    private val secretKey: SecretKey?
) {
    /**
     * Holds the downloaded sheets while they are sliced and the page thumbnails afterwards.
     */
    private val imagesDir = File(outputDir, "images")
    private val pagesPerSheet = 64
    private val gridRows = 8
    private val gridColumns = 8

    init {
        // mkdir creates only this last directory, so outputDir must already exist; an existing
        // directory is left as it is.
        imagesDir.mkdir()
    }

    fun prepareImages(urls: List<String>): File {
        if (needsGeneration()) {
            generateThumbnails(urls)
        }
        return imagesDir
    }

    private fun computeGrid(sheetIndex: Int): Pair<Int, Int> {
        // Pages held by this sheet, e.g. pageCount 70: sheet 0 gets min(70, 64) - 0 = 64, sheet 1
        // gets min(70, 128) - 64 = 6.
        val pagesInThisSheet = min(pageCount, (sheetIndex + 1) * pagesPerSheet) - (sheetIndex * pagesPerSheet) // 64 for full sheets, less for the last one
        var rows = gridRows
        var columns = gridColumns

        // Any sheet not holding exactly 64 pages uses the square-ish layout, e.g. 6 pages: columns
        // = ceil(2.45) = 3, rows = ceil(6 / 3) = 2.
        if (pagesInThisSheet != pagesPerSheet) {
            val sqrtCols = ceil(sqrt(pagesInThisSheet.toDouble()))
            rows = ceil(pagesInThisSheet.toDouble() / sqrtCols).toInt()
            columns = sqrtCols.toInt()
        }
        return Pair(rows, columns)
    }

    private fun generateThumbnails(urls: List<String>) {
        for ((index, url) in urls.withIndex()) {
            val (temp, sheet) = loadPageImage(url, index)
            saveSheet(sheet, index)
            // Removing the sheet also keeps the directory's file count equal to pageCount, which
            // needsGeneration relies on.
            temp.deleteIfExists() // thumbnails have been created, so the originals are no longer needed
        }
    }

    /**
     * Slices individual pages from a sheet and saves them as separate files.
     */
    private fun saveSheet(sheet: Bitmap, index: Int) {
        // Sheet n starts at page n * 64, so urls must be in sheet order, one per sheet.
        var page = index * pagesPerSheet

        // All 64 slots are visited; slots past the last page are skipped because extractPage
        // returns null for them.
        for (i in page until page + pagesPerSheet) {
            val page = extractPage(sheet, i)
            if (page != null) {
                val file = imagesDir.resolveFile(fileNameFor(i, secretKey))
                fileLoader.saveBitmap(page, file, secretKey)
            }
        }
    }

    /**
     * Crops a single page out of its sheet.
     */
    private fun cropPage(thumbnailData: ThumbnailData): Bitmap? {
        val sheet = thumbnailData.sheet
        val x = thumbnailData.x
        val y = thumbnailData.y
        val width = thumbnailData.width
        val height = thumbnailData.height

        if (sheet == null) return null

        return Bitmap.createBitmap(sheet, x, y, width, height)
    }

    /**
     * Determines where inside the sheet the page is located and crops it out.
     * A sheet consists of up to 64 little thumbnails that were combined to create a bigger image.
     */
    private fun extractPage(sheet: Bitmap, pageIndex: Int): Bitmap? {
        if (isPageOutOfRange(pageIndex)) return null

        // Pages are laid out row by row, e.g. page 70 is slot 6 of sheet 1.
        val sheetIndex = pageIndex / pagesPerSheet
        val pageInSheetIndex = pageIndex % pagesPerSheet
        val (rows, columns) = computeGrid(sheetIndex)
        val data = createThumbnailData(sheet, pageInSheetIndex, rows, columns)
        return cropPage(data)
    }

    private fun createThumbnailData(
        sheet: Bitmap,
        pageInSheetIndex: Int,
        rows: Int,
        columns: Int
    ): ThumbnailData {
        val x: Int
        val y: Int

        // Integer division drops leftover pixels at the right and bottom edges, e.g. width 1000
        // with 3 columns gives 333, so every crop stays inside the sheet.
        val pageWidth = (sheet.getWidth() / columns)
        val pageHeight = (sheet.getHeight() / rows)
        val row = pageInSheetIndex / columns
        val column = pageInSheetIndex % columns

        x = column * pageWidth
        y = row * pageHeight

        return ThumbnailData(sheet, x, y, pageWidth, pageHeight)
    }

    private fun isPageOutOfRange(pageIndex: Int): Boolean {
        // pageIndex is zero-based, so the last valid index is pageCount - 1.
        return pageIndex + 1 > pageCount
    }

    private fun readCachedBytes(file: File): ByteArray {
        return fileLoader.readFile(file, secretKey)
    }

    private fun downloadBytes(url: String, file: File): ByteArray {
        val tempFile = fileLoader.downloadFile(url, file, secretKey, headers)
        return fileLoader.readFile(tempFile, secretKey)
    }

    private fun loadPageImage(url: String, index: Int): Pair<File, Bitmap> {
        // The index prefix keeps sheets whose URLs end in the same segment from overwriting each
        // other.
        val file = imagesDir.resolveFile(buildPageFileName(url, index))
        // A sheet left from an earlier interrupted run is read instead of downloaded again.
        val pageBytes = if (file.exists()) readCachedBytes(file) else downloadBytes(url, file)

        val page = BitmapFactory.decodeByteArray(pageBytes, 0, pageBytes.size)

        return Pair(file, page)
    }

    private fun needsGeneration(): Boolean {
        val files = imagesDir.listFiles()
        // Regenerates when the directory can't be listed or holds any file count other than one
        // per page.
        return files == null || files.size != pageCount
    }

    // Prefixes the index to the last path segment of the URL.
    private fun buildPageFileName(url: String, index: Int): String {
        return "$index" + "_" + Uri.parse(url).lastPathSegment
    }

    companion object {
        /**
         * Naming: 'android_prefix_+[pdfiumprefix]+_generated_thumbnail_'+'pagenumber'
         *
         * @param secretKey is included in the prefix to differentiate encrypted and non-encrypted files
         */
        fun fileNameFor(index: Int, secretKey: SecretKey?): String {
            // Only whether a key is given affects the name, so encrypted and unencrypted
            // thumbnails never share a file.
            val prefix =
                if (secretKey == null) "_android_pdfium_not_encrypted_generated_thumbnail_" else "_android_pdfium_generated_thumbnail_"
            return prefix + index + ".jpg"
        }
    }
}
