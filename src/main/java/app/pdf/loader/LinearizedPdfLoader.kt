/*
 * Loads a linearized PDF. startLoading launches a coroutine that prepares the output file and
 * registers a byte reader with the core. It then either opens the document at once or passes the
 * work to the download manager's linearized download, starting at the requested page. Failures
 * reach the callback, and cancel takes apart the reader, the scope and the download.
 */
package app.pdf.loader

import android.util.Log
import app.util.FileUtils
import com.github.barteksc.pdfviewer.PdfiumDownloadManager
import com.shockwave.pdfium.PdfDocumentBytesReader
import com.shockwave.pdfium.c_2
import com.shockwave.pdfium.PdfiumCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdf.source.LinearizedDocumentSource
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Loads a linearized PDF document.
 */
class LinearizedPdfLoader(
    core: PdfiumCore,
    downloadManager: PdfiumDownloadManager,
    callback: PdfiumDownloadManager.DownloadCallback,
    private val source: LinearizedDocumentSource,
) : BasePdfLoader(core, downloadManager, source.secretKey, callback) {

    /**
     * Set again on each setupCallback call; kept so cancel can close it.
     */
    private var reader: PdfDocumentBytesReader? = null

    override fun startLoading(startPage: Int) {
        scope.launch {
            loadAndReport(core, startPage, source)
        }
    }

    override fun requestPage(page: Int) {
        downloadManager.setCurrentPage(page)
    }

    override fun cancel() {
        // Detaches the reader from the core before closing it, so the core no longer refers to a
        // closed reader.
        core.setLinearizedDocDataCallback(null)
        reader?.close()
        // Stops a running loadAndReport, whose cancellation exception is then ignored there.
        scope.cancel()
        downloadManager.stopLinearizedDownload()
    }

    private fun startLoadingPages(core: PdfiumCore, startPage: Int, source: LinearizedDocumentSource) =
        downloadManager.linearizedDownload(source, startPage, core, callback)

    private suspend fun loadAndReport(core: PdfiumCore, startPage: Int, source: LinearizedDocumentSource) {
        try {
            // Collects failures from the child work here, so the single catch below handles them
            // all.
            coroutineScope {
                val file = source.output
                FileUtils.prepareFile(file)
                setupCallback(core)
                val start = withContext(Dispatchers.IO) {
                    downloadManager.isDownloadReady(source)
                }
                // When the download is ready, the document is opened directly; otherwise pages are
                // fetched from startPage.
                if (start) {
                    fetchDocument(core, source)
                } else {
                    startLoadingPages(core, startPage, source)
                }
            }
        } catch (e: Exception) {
            // Cancellation comes from cancel() and is not reported as an error.
            if (e !is CancellationException) {
                callback.onError(e)
            }
        }
    }

    private suspend fun fetchDocument(core: PdfiumCore, source: LinearizedDocumentSource) {
        val pdfMetaDownload = withContext(Dispatchers.IO) {
            // A failed metadata download becomes null instead of throwing, so the check below
            // handles it.
            kotlin.runCatching { downloadManager.downloadMeta(source) }.getOrNull()
        }
        val pdfDocument = withContext(Dispatchers.IO) {
            c_2.b(core, source.output, source.password)
        }
        // onDocumentLoaded is called only when both results are non-null; otherwise a bare
        // IOException is reported.
        if (pdfDocument == null || pdfMetaDownload == null) {
            callback.onError(IOException())
        } else {
            callback.onDocumentLoaded(pdfDocument, pdfMetaDownload)
        }
    }

    private fun setupCallback(core: PdfiumCore) {
        // The secret key is only used when the source has no password
        val key = if (source.password == null) secretKey else null
        reader = PdfDocumentBytesReader(source.output, key, ::reportError)
        core.setLinearizedDocDataCallback(reader)
    }

    private fun reportError(e: Exception) {
        // Launched on the main scope, so logging, cancelling and the callback run on the main
        // thread whichever thread the reader reports from.
        scope.launch {
            Log.w("PdfiumDownloadManager", "LinearizedSourceLoader onDocumentBytesReadingError : " + e)
            downloadManager.cancelDownload(source)
            callback.onError(e)
        }
    }
}
