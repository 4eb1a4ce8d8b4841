package app.pdf.loader

import android.os.ParcelFileDescriptor
import android.util.Log
import app.elements.SearchLoader
import app.storage.EncryptedFileStore
import com.github.barteksc.pdfviewer.B_2
import com.github.barteksc.pdfviewer.C_2
import com.github.barteksc.pdfviewer.f_2
import com.github.barteksc.pdfviewer.p_2
import com.shockwave.pdfium.PdfiumCore
import com.shockwave.pdfium.b_2
import com.shockwave.pdfium.c_2
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdf.source.FileDocumentSource

internal class DocumentSourceLoader(
    core: PdfiumCore,
    downloadManager: B_2,
    private val migrationManager: C_2,
    callback: B_2.b_2,
    private val source: FileDocumentSource,
) : BasePdfLoader(
    core,
    downloadManager,
    source.secretKey,
    callback,
) {
    private var localDataCallback: b_2? = null

    private suspend fun openDocument(
        core: PdfiumCore,
        source: FileDocumentSource,
    ) {
        try {
            coroutineScope {
                withContext(Dispatchers.IO) {
                    // Migration runs only when z(source) is false, and it finishes on the IO
                    // dispatcher before the descriptor is taken from source.output.
                    if (!downloadManager.z(source)) {
                        migrationManager.f(
                            source,
                            { e ->
                                onFileMigrationError(e)
                            },
                        )
                    }
                }
                val descriptor = c_2.c(source.output)
                // The callback is attached before the document is opened with this descriptor. A
                // null descriptor throws here, and the catch below reports it through callback.b.
                registerDocDataCallback(core, source.output, descriptor!!)
                val document =
                    withContext(Dispatchers.IO) {
                        c_2.a(
                            core,
                            descriptor,
                            null,
                        )
                    }
                // This is built after opening, so if it throws, the error goes to callback.b even
                // when the document opened.
                val pdfInfo = withContext(Dispatchers.IO) { buildPdfInfo(source) }
                if (document != null) {
                    callback.c(document, pdfInfo)
                } else {
                    // A null document is reported as an IOException with no message.
                    callback.b(IOException())
                }
            }
        } catch (e: Exception) {
            // A cancelled load is not reported to the callback as an error.
            if (e !is CancellationException) {
                callback.b(e)
            }
        }
    }

    private fun buildPdfInfo(source: FileDocumentSource): p_2 {
        val fileStore = EncryptedFileStore()
        val docDetails =
            f_2(
                "",
                source.outputDir,
                fileStore,
                emptyMap(),
                secretKey,
            ).c()
        val documentText =
            SearchLoader(
                docId = "",
                storageDir = source.outputDir,
                fileStore = fileStore,
                metadata = emptyMap(),
                secretKey = secretKey,
            )
                .loadCached()
        return p_2(
            docDetails,
            documentText,
            source.pdfFile,
            File(source.outputDir, "images"),
        )
    }

    private fun onDocumentBytesReadingError(e: Exception) {
        // Errors are delivered on the scope's context, not on the thread that hit the failure.
        scope.launch {
            Log.w("PdfiumDownloadManager", "FileSourceLoader onDocumentBytesReadingError : $e")
            callback.b(e)
        }
    }

    private fun onFileMigrationError(e: Exception) {
        scope.cancel()
        scope.launch {
            callback.b(e)
        }
    }

    private fun registerDocDataCallback(
        core: PdfiumCore,
        file: File,
        descriptor: ParcelFileDescriptor,
    ) {
        localDataCallback =
            b_2(
                file,
                secretKey,
                { e -> onDocumentBytesReadingError(e) },
            )
        core.addLocalDocDataCallback(descriptor, localDataCallback)
    }

    override fun cancel() {
        // This detaches from the core before b() is called. If no callback was registered, b() is
        // skipped.
        core.removeLocalDocDataCallback(localDataCallback)
        localDataCallback?.b()
    }

    override fun startLoading(startPage: Int) {
        scope.launch { openDocument(core, source) }
    }

    override fun requestPage(page: Int) = Unit
}
