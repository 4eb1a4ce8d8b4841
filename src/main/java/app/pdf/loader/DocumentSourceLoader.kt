/*
 * Opens a locally stored PDF with Pdfium and reports either the loaded document with its metadata
 * or an error through the inherited callback. startLoading launches openDocument in scope.
 * openDocument may first call migrationManager.e on the IO dispatcher, then builds MetaData from
 * cached files, registers a PdfDocumentBytesReader for the descriptor, and passes that descriptor
 * to c_2.a. Migration and read errors come back through lambdas that post to callback.onError from
 * scope. cancel() detaches the registered reader from the core and closes it.
 */
package app.pdf.loader

import android.os.ParcelFileDescriptor
import android.util.Log
import app.elements.SearchLoader
import app.storage.EncryptedFileStore
import com.github.barteksc.pdfviewer.C_2
import com.github.barteksc.pdfviewer.DocumentDetailsLoader
import com.github.barteksc.pdfviewer.MetaData
import com.github.barteksc.pdfviewer.PdfiumDownloadManager
import com.shockwave.pdfium.PdfiumCore
import com.shockwave.pdfium.PdfDocumentBytesReader
import com.shockwave.pdfium.c_2
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdf.source.FileDocumentSource

/**
 * source.secretKey goes to BasePdfLoader, and the same secretKey is used by buildPdfInfo and by
 * each PdfDocumentBytesReader.
 */
internal class DocumentSourceLoader(
    core: PdfiumCore,
    downloadManager: PdfiumDownloadManager,
    private val migrationManager: C_2,
    callback: PdfiumDownloadManager.DownloadCallback,
    private val source: FileDocumentSource,
) : BasePdfLoader(
    core,
    downloadManager,
    source.secretKey,
    callback,
) {
    /**
     * Stays null until registerDocDataCallback runs, and each later registration replaces it.
     * cancel() reads it.
     */
    private var localDataCallback: PdfDocumentBytesReader? = null

    private suspend fun openDocument(
        core: PdfiumCore,
        source: FileDocumentSource,
    ) {
        try {
            coroutineScope {
                withContext(Dispatchers.IO) {
                    // Migration runs only when isDownloadReady(source) is false, and it finishes on the IO
                    // dispatcher before the descriptor is taken from source.output.
                    if (!downloadManager.isDownloadReady(source)) {
                        migrationManager.e(
                            source,
                            { e ->
                                onFileMigrationError(e)
                            },
                        )
                    }
                }
                // This is built before opening, so if it throws, no document has been opened yet and
                // the error goes to callback.onError.
                val pdfInfo = withContext(Dispatchers.IO) { buildPdfInfo(source) }
                val descriptor = c_2.c(source.output)
                // The callback is attached before the document is opened with this descriptor. A
                // null descriptor throws here, and the catch below reports it through callback.onError.
                registerDocDataCallback(core, source.output, descriptor!!)
                val document =
                    withContext(Dispatchers.IO) {
                        c_2.a(
                            core,
                            descriptor,
                            null,
                        )
                    }
                // A null result is reported as an IOException with no message.
                if (document != null) {
                    callback.onDocumentLoaded(document, pdfInfo)
                } else {
                    callback.onError(IOException())
                }
            }
        } catch (e: Exception) {
            // onFileMigrationError cancels scope and reports its own error, so the
            // CancellationException this causes is not reported a second time.
            if (e !is CancellationException) {
                callback.onError(e)
            }
        }
    }

    /**
     * Both loaders read from source.outputDir with an empty url and empty headers and share one
     * EncryptedFileStore. Page images are expected in outputDir/images.
     */
    private fun buildPdfInfo(source: FileDocumentSource): MetaData {
        val fileStore = EncryptedFileStore()
        val docDetails =
            DocumentDetailsLoader(
                "",
                source.outputDir,
                fileStore,
                emptyMap(),
                secretKey,
            ).loadCachedDetails()
        val documentText =
            SearchLoader(
                url = "",
                outputDir = source.outputDir,
                fileLoader = fileStore,
                headers = emptyMap(),
                secretKey = secretKey,
            )
                .loadCached()
        return MetaData(
            docDetails,
            documentText,
            source.pdfFile,
            File(source.outputDir, "images"),
        )
    }

    private fun onDocumentBytesReadingError(e: Exception) {
        // Because this launches in scope, the error is not delivered once scope has been
        // cancelled.
        scope.launch {
            Log.w("PdfiumDownloadManager", "FileSourceLoader onDocumentBytesReadingError : $e")
            callback.onError(e)
        }
    }

    private fun onFileMigrationError(e: Exception) {
        // Cancelling first stops openDocument. NonCancellable replaces the cancelled scope's job,
        // so the error launch still runs its body.
        scope.cancel()
        scope.launch(NonCancellable) {
            callback.onError(e)
        }
    }

    private fun registerDocDataCallback(
        core: PdfiumCore,
        file: File,
        descriptor: ParcelFileDescriptor,
    ) {
        localDataCallback =
            PdfDocumentBytesReader(
                file,
                secretKey,
                { e -> onDocumentBytesReadingError(e) },
            )
        // The reader is tied to this descriptor, which openDocument later passes to c_2.a.
        core.addLocalDocDataCallback(descriptor, localDataCallback)
    }

    override fun cancel() {
        // This detaches from the core before close() is called. If no callback was registered,
        // close() is skipped.
        core.removeLocalDocDataCallback(localDataCallback)
        localDataCallback?.close()
    }

    /**
     * startPage is ignored, and a new openDocument is launched on every call.
     */
    override fun startLoading(startPage: Int) {
        scope.launch { openDocument(core, source) }
    }

    /**
     * Page requests do nothing for this loader.
     */
    override fun requestPage(page: Int) = Unit
}
