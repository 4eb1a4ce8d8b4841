/*
 * Finds the cache file for a document when the Single is subscribed, using a name built from the
 * document id and PDF URL, and calls deleteOldFiles with the id and that name before returning the
 * file. No scheduler is set, so this work runs on the subscriber's thread.
 */
package app.download2

import app.download.PdfFileStorage
import app.downloads.cacheFileName
import app.downloads.deleteOldFiles
import java.io.File
import io.reactivex.Single

class DocumentFileLoader(
    private val fileManager: PdfFileStorage
) {

    fun fetchDocumentFile(
        documentId: String,
        pdfUrl: String
    ): Single<File> = Single.fromCallable { loadDocumentFile(documentId, pdfUrl, this) }

    companion object {

        private fun loadDocumentFile(
            documentId: String,
            pdfUrl: String,
            loader: DocumentFileLoader
        ): File {
            val fileName = cacheFileName(documentId, pdfUrl)
            val file = loader.fileManager.getCacheFile(fileName)

            loader.fileManager.deleteOldFiles(documentId, fileName)

            return file
        }

    }

}
