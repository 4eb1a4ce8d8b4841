/*
 * Defines the common contract for PDF loaders. Subclasses receive a Pdfium core, a download
 * manager, an optional secret key and a result callback, and run their work on a shared coroutine
 * scope.
 */
package app.pdf.loader

import com.github.barteksc.pdfviewer.PdfiumDownloadManager
import com.shockwave.pdfium.PdfiumCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import javax.crypto.SecretKey

abstract class BasePdfLoader(
    protected val core: PdfiumCore,
    protected val downloadManager: PdfiumDownloadManager,
    protected val secretKey: SecretKey?,
    protected val callback: PdfiumDownloadManager.DownloadCallback
) {
    /**
     * Main dispatcher, so coroutines launched here run on the main thread unless they switch
     * context.
     */
    protected val scope = CoroutineScope(Dispatchers.Main)

    abstract fun startLoading(startPage: Int)
    abstract fun requestPage(page: Int)
    abstract fun cancel()
}
