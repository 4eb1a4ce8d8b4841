/*
 * Moves each stored PDF into its own directory as the stored data goes from schema version 2 to 3.
 * migrate clears the PDF cache directory, then handles each file in the PDF directory in turn. It
 * finds the file's record by name, downloads metadata into the new directory, moves the file
 * there, saves the record with the new path and persists byte ranges. A failure at any of these
 * steps deletes the old file and marks its record expired. runBlocking holds the calling thread
 * until every file is handled.
 */
package document.migration

import app.connectivity.BaseConnectivityMonitor
import app.documents2.ApiUrlBuilder
import app.documents2.AuthHeadersProvider
import app.download.PdfFileStorage
import app.download.deleteRecursively
import app.downloads.DownloadedDocumentDao
import app.tracking.calculateProgress
import kotlinx.coroutines.runBlocking
import com.github.barteksc.pdfviewer.PdfiumDownloadManager
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.DownloadedDocumentState
import pdf.source.LinearizedDocumentSource
import security.KeyStoreHelper
import java.io.File
import java.io.IOException

open class PdfMigrator(
    private val fileManager: PdfFileStorage,
    private val documentsRepository: DownloadedDocumentDao,
    private val connectivityChecker: BaseConnectivityMonitor,
    private val downloadManager: PdfiumDownloadManager,
    private val getPdfDetailsUrlInteractor: ApiUrlBuilder,
    private val getPdfHeadersInteractor: AuthHeadersProvider,
    private val keyStoreWrapper: KeyStoreHelper
) : MigrationSchema {

    override val fromVersion: Int = 2
    override val toVersion: Int = 3

    /**
     * Progress is reported only after a file succeeds. With 3 files the calls use
     * calculateProgress(1, 3), (2, 3) and (3, 3), and skipped or failed files make no call.
     */
    override fun migrate(progressListener: (progress: Int) -> Unit) {
        runBlocking {
            fileManager.pdfCacheDir.deleteRecursively()

            val oldDir = fileManager.pdfDir
            // listFiles returns null when the directory is missing or unreadable, and the
            // migration then ends with no progress calls.
            val files = oldDir.listFiles() ?: return@runBlocking
            val totalDocuments = files.size

            // Files with no matching record are skipped and left in place.
            files.forEachIndexed { index, documentFile ->
                val document = documentsRepository.findDocument(documentFile.name, null) ?: return@forEachIndexed

                val newDir = fileManager.getOrCreatePdfFile(documentFile.name + "_password_protected")
                val newFile = File(newDir, documentFile.name + "_password_protected")
                // This call is made before the try, so an exception here is not caught and ends
                // the whole migration.
                val documentSource = createDocumentSource(document, newDir)

                try {
                    downloadDocument(documentSource)
                    documentFile.renameTo(newFile)
                    updateMigratedDocument(document, newFile)
                    downloadManager.persistByteRanges(documentSource)
                    progressListener(calculateProgress((index + 1).toLong(), totalDocuments.toLong()))
                } catch (e: Exception) {
                    // Any exception from the download, rename, record update, byte-range step or
                    // listener lands here.
                    deleteOldFile(document, documentFile)
                }
            }
        }
    }

    private fun createDocumentSource(
        downloadedDocument: DownloadedDocument,
        migratedPdfDir: File
    ): LinearizedDocumentSource {
        val pdfDetailsUrl = getPdfDetailsUrlInteractor.buildUrl(id = downloadedDocument.id)
        val headers = getPdfHeadersInteractor.authHeaders()

        return LinearizedDocumentSource(
            url = downloadedDocument.documentUrl,
            detailsUrl = pdfDetailsUrl,
            headers = headers,
            output = migratedPdfDir,
            null
        )
    }

    private fun deleteOldFile(document: DownloadedDocument, oldFile: File) {
        oldFile.delete(); markExpired(document)
    }

    /**
     * The connectivity check throws, so the catch in migrate expires the document instead of
     * attempting a download.
     */
    private suspend fun downloadDocument(documentSource: LinearizedDocumentSource) {
        if (!connectivityChecker.isValidated())
            throw IOException("No network connection.")

        downloadManager.downloadMeta(documentSource)
    }

    private fun markExpired(document: DownloadedDocument) {
        documentsRepository.updateStates(listOf(document), DownloadedDocumentState.EXPIRED)
        documentsRepository.deleteDocumentFiles(listOf(document))
    }

    /**
     * Copies the record with only fileMetaData.outputFile changed, then passes the copy to
     * insertDocument.
     */
    private fun updateMigratedDocument(downloadedDocument: DownloadedDocument, migratedFile: File) {
        downloadedDocument.copy(
            fileMetaData = downloadedDocument.fileMetaData.copy(outputFile = migratedFile)
        ).let { documentsRepository.insertDocument(it) }
    }
}
