/*
 * Keeps one LinkHighlightOverlay per opened page index, creating and starting it on request and
 * cancelling it when it is recycled. requestPage builds an overlay lazily and starts it only when
 * it is not animating. drawPage forwards the canvas to an existing overlay. recycleInvisiblePages
 * and recycleAll cancel overlays and drop them from the map.
 */
package app.highlight

import android.graphics.Canvas

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PdfFile

internal class PageManager private constructor(
    private val pdfView: PDFView,
    private val pdfFile: PdfFile,
    options: HighlightOptions?
) {

    private val pages = mutableMapOf<Int, LinkHighlightOverlay>()

    class Builder(
        private val pdfView: PDFView,
        private val pdfFile: PdfFile
    ) {
        fun setOptions(options: HighlightOptions?): Builder = this

        fun build() = PageManager(pdfView, pdfFile, null)
    }

    private fun createPage(pageIndex: Int): LinkHighlightOverlay =
        LinkHighlightOverlay.Builder(pageIndex, pdfFile, pdfView)
            .setOptions(null)
            .build()

    private fun recyclePage(pageIndex: Int) {
        // An index with no overlay is ignored by both steps.
        pages[pageIndex]?.cancel()
        pages.remove(pageIndex)
    }

    fun recycleAll() {
        pages.values.forEach { it.cancel() }
        pages.clear()
    }

    fun recycleInvisiblePages(visiblePageIndexes: List<Int>) {
        // Keys are copied first because recyclePage removes entries from the map during the loop.
        pages.keys.toList().forEach { pageIdx ->
            if (!visiblePageIndexes.contains(pageIdx)) {
                recyclePage(pageIdx)
            }
        }
    }

    fun drawPage(pageIndex: Int, canvas: Canvas) {
        pages[pageIndex]?.draw2(canvas)
    }

    fun requestPage(pageIndex: Int) {
        // No overlay is created or started when pdfFile.isPageNotOpened is true for this index.
        if (pdfFile.isPageNotOpened(pageIndex)) return
        if (pages[pageIndex] == null) {
            pages[pageIndex] = createPage(pageIndex)
        }
        val page = pages[pageIndex] ?: return
        // A running animation is not restarted by repeated requests for the same page.
        if (!page.isAnimating()) {
            page.start()
        }
    }
}
