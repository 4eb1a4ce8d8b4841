/*
 * Migrates a stored PDF into a directory of derived files. e() copies the source into a sibling
 * "_tmp" directory, splitting off a leading 16-byte IV when a key is present, and opens the copy
 * through Pdfium with a byte reader. c() then writes details.json, one thumbnail image per page
 * and search.json into that directory, and reports percent progress. Next, the old file is deleted
 * and the temp directory is renamed to the source's output directory. Finally the download manager
 * persists byte ranges for the source.
 */
package com.github.barteksc.pdfviewer

import android.graphics.Bitmap
import android.util.Log
import com.shockwave.pdfium.PdfiumCore
import com.shockwave.pdfium.PdfDocumentBytesReader
import com.shockwave.pdfium.c_2
import com.shockwave.pdfium.util.Size
import app.elements.toSearchJson
import pdf.source.FileDocumentSource
import app.progress.PageSize
import app.storage.EncryptedFileStore
import pdf.thumbnail.ThumbnailGenerator
import java.io.File
import java.io.RandomAccessFile
import javax.crypto.SecretKey

/**
 * The core opens and renders documents, and the download manager is only used once a migration has
 * finished.
 */
class C_2(
    private val core: PdfiumCore,
    private val downloadManager: PdfiumDownloadManager,
) {
    /**
     * Converts each integer page size to a float PageSize; the two string fields and the list
     * field are left empty.
     */
    private fun b(pagesCount: Int, pagesSizes: List<Size>): DocumentDetails {
        return DocumentDetails(
            pagesCount,
            "",
            "",
            emptyList(),
            pagesSizes.map { pageSize ->
                PageSize(width = pageSize.width.toFloat(), height = pageSize.height.toFloat())
            },
        )
    }

    /**
     * Collects every page size first so details.json is written before any rendering. Each page is
     * then rendered, has its text read and reports progress. Last comes search.json, with one
     * entry per page in page order.
     */
    private fun c(
        core: PdfiumCore,
        pdfDoc: c_2,
        outputDir: File,
        secretKey: SecretKey?,
        progressCallback: ((percent: Int) -> Unit)?
    ) {
        // A new EncryptedFileStore is created here, not taken from A_2, and it encrypts with
        // secretKey when one is given.
        val fileLoader = EncryptedFileStore()
        val pagesCount = core.getPageCount(pdfDoc)
        val pagesSizes = mutableListOf<Size>()
        repeat(pagesCount) {
            val pageSize = core.getPageSize(pdfDoc, it)
            pagesSizes.add(pageSize)
        }
        val documentDetails = b(pagesCount, pagesSizes)
        val detailsFile = File(outputDir, "details.json")
        detailsFile.createNewFile()
        fileLoader.saveText(documentDetails.toJson(), detailsFile, secretKey)
        val imagesDir = File(outputDir, "images")
        imagesDir.mkdirs()
        val charPage = mutableListOf<String?>()
        var previousProgress = 0
        repeat(pagesCount) {
            val imageFile = File(imagesDir, ThumbnailGenerator.fileNameFor(it, secretKey))
            // Render thumbnail
            val thumbSize = pagesSizes[it]
            val thumbWidth = 150f
            // Fits the page inside a 150x150 box. A 600x800 page gives min(0.25, 0.1875) = 0.1875,
            // so the bitmap is 112x150.
            val scale = minOf(
                thumbWidth / thumbSize.width,
                thumbWidth / thumbSize.height,
            )
            val scaledWidth = (thumbSize.width * scale).toInt()
            val scaledHeight = (thumbSize.height * scale).toInt()
            val bmp = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
            // The page is opened before rendering and text reading, and closed only after its text
            // handle, once per page.
            core.openPage(pdfDoc, it)
            core.renderPageBitmap(pdfDoc, bmp, it, 0, 0, scaledWidth, scaledHeight, false)
            fileLoader.saveBitmap(bmp, imageFile, secretKey)
            // Frees the bitmap's pixels as soon as it is saved, so only one page bitmap is alive
            // at a time.
            bmp.recycle()
            // Extract text
            core.openPageText(pdfDoc, it)
            val charCount = core.getPageCharsCount(pdfDoc, it)
            // A null for pages without characters keeps charPage index-aligned with page numbers.
            if (charCount > 0) {
                val text = core.getText(pdfDoc, it, 0, charCount)
                charPage.add(text)
            } else {
                charPage.add(null)
            }
            core.closePageText(pdfDoc, it)
            core.closePage(pdfDoc, it)
            val indexPlusOne = it + 1
            // Integer percent, reported only when it rises. With 3 pages the callback gets 33, 66
            // and 100. With 300 pages, page 1 gives 0 and is skipped.
            val progress = 100 * indexPlusOne / pagesCount
            if (progress > previousProgress) {
                previousProgress = progress
                progressCallback?.invoke(progress)
            }
        }
        val searchFile = File(outputDir, "search.json")
        searchFile.createNewFile()
        fileLoader.saveText(charPage.toSearchJson(), searchFile, secretKey)

    }

    /**
     * Logs byte-reading errors from the reader as a warning before they reach the caller's
     * errorCallback.
     */
    private fun d(e: Exception) {
        Log.w("PdfiumDownloadManager", "PdfiumMigrationManager Temp file onDocumentBytesReadingError : $e")
    }

    /**
     * Any exception from file copying or document creation propagates to the caller. Byte-reading
     * errors arrive through errorCallback instead.
     */
    fun e(
        source: FileDocumentSource,
        errorCallback: (Exception) -> Unit,
        progressCallback: ((percent: Int) -> Unit)? = null
    ) {
        // Make temp output directory
        val outputDir = File(source.outputDir.parent, "${source.outputDir.name}_tmp")
        // Removes leftovers of an earlier run, so the temp directory starts empty.
        outputDir.deleteRecursively()
        outputDir.mkdirs()
        // Copy old file to temp output
        val fileName = source.output.name
        val tempFile = File(outputDir, fileName)
        tempFile.createNewFile()
        val fileInDecryptedStream = RandomAccessFile(source.file, "r")
        fileInDecryptedStream.length()
        // Move the leading IV into its own file
        if (source.secretKey != null) {
            val outFile = File(outputDir, "iv")
            outFile.createNewFile()
            val iv = ByteArray(16)
            RandomAccessFile(outFile, "rw").let { outFileStream ->
                fileInDecryptedStream.read(iv, 0, iv.size)
                outFileStream.write(iv)
                outFileStream.close()
            }
            // Positions the source just past the IV, whatever count read() returned.
            fileInDecryptedStream.seek(16)
        }
        // Copy the remaining bytes
        val fromStream = fileInDecryptedStream
        val toStream = RandomAccessFile(tempFile, "rw")
        val buffer = ByteArray(1024 * 8)
        // Copies in 8 KiB chunks until read() returns -1 at end of file.
        while (true) {
            val read = fromStream.read(buffer)
            if (read < 0) break
            toStream.write(buffer, 0, read)
        }
        toStream.close()
        fromStream.close()
        // Get parsed file document
        val fileDescriptor = c_2.c(tempFile)
        // The reader is given the key for the temp copy, and its errors are logged by d() and then
        // forwarded.
        val reader = PdfDocumentBytesReader(tempFile, source.secretKey) { exception ->
            d(exception)
            errorCallback(exception)
        }
        // Registered before the document is opened. The outer finally unregisters and closes it
        // even if opening or writing throws.
        core.addLocalDocDataCallback(fileDescriptor, reader)
        try {
            // A null document becomes an exception, and the finally blocks still run.
            val pdfDocument = c_2.a(core, fileDescriptor, null)
                ?: throw IllegalStateException("Cannot create pdf file")
            try {
                // Write document files
                c(core, pdfDocument, outputDir, source.secretKey, progressCallback)
            } finally {
                // Close pdf
                core.closeDocument(pdfDocument)
            }
        } finally {
            core.removeLocalDocDataCallback(reader)
            reader.close()
        }
        // Replace files
        source.file.delete()
        outputDir.renameTo(source.outputDir)
        // Update files
        downloadManager.persistByteRanges(source)
    }

    companion object
}
