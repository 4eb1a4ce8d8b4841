/*
 * Turns stored elements into PDF link annotations and attaches them to the PdfFile on a background
 * coroutine scope. The constructor keeps only elements whose isButtonLink is true, still grouped
 * by page key. loadAnnotations walks every page and loadPageAnnotations clears and rebuilds one
 * page. Both launch through launchWithMutex with the same Mutex, and toLink maps each element to a
 * Link placed by the file's page size and offset before putPageLinks stores the page's list.
 * cancel cancels the scope.
 */
package app.highlight

import android.util.Log

import app.elements.Element
import app.elements.Elements
import app.progress.PageSize
import app.display.decrement
import app.display.increment
import app.ui.launchWithMutex

import com.github.barteksc.pdfviewer.PdfFile
import com.shockwave.pdfium.PdfDocument

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.sync.Mutex

/**
 * Background worker that builds link annotations for PdfFile.
 */
class AnnotationLoader(
    private val pdfFile: PdfFile,
    elements: Elements,
) {
    private val scope = CoroutineScope(Dispatchers.Default)
    private val mutex = Mutex()
    /**
     * Filtered once at construction, so later changes to the source map are not seen here.
     */
    private val visibleElements = elements.copy(
        items = elements.items.mapValues { page ->
            page.value.filter { it.isButtonLink }
        }
    )

    fun cancel() {
        scope.cancel()
    }

    /**
     * Loads link annotations for all pages.
     */
    fun loadAnnotations() {
        scope.launchWithMutex(mutex) {
            try {
                // Passed to scaledRect together with each page's real size to rescale element
                // rectangles.
                val targetPageMaxSize = visibleElements.pageSize
                for ((idx, elements) in visibleElements.items) {
                    // Map keys go through decrement() to become pdfFile page indices, while toLink
                    // derives its own index from each element's page field.
                    buildAndApplyLinks(pdfFile, idx.decrement(), targetPageMaxSize, elements)
                }
            } catch (t: Exception) {
                // An exception stops the remaining pages, and links already put on earlier pages
                // stay in place.
                Log.w(TAG, "Processing of annotations is failed: $t")
            }
        }
    }

    /**
     * Reloads link annotations for a single page.
     */
    fun loadPageAnnotations(pageIdx: Int) {
        scope.launchWithMutex(mutex) {
            try {
                val targetPageMaxSize = visibleElements.pageSize
                // Old links are removed first, so a page with no entry ends up with no links
                // rather than stale ones.
                releasePage(pageIdx)
                // pageIdx is a pdfFile index here, so increment() maps it back to the element
                // map's key.
                visibleElements.items[pageIdx.increment()]?.let { elements ->
                    buildAndApplyLinks(pdfFile, pageIdx, targetPageMaxSize, elements)
                }
            } catch (t: Exception) {
                Log.w(TAG, "Processing of annotations for page ${pageIdx.increment()} is failed: $t")
            }
        }
    }

    private fun buildAndApplyLinks(
        pdfFile: PdfFile,
        pageIdx: Int,
        targetPageMaxSize: PageSize,
        elements: List<Element>
    ) {
        val links = elements.map { annotation ->
            toLink(annotation, targetPageMaxSize)
        }
        pdfFile.putPageLinks(pageIdx, links)
    }

    private fun toLink(annotation: Element, targetPageMaxSize: PageSize): PdfDocument.Link =
        with(pdfFile) {
            // The element's own page, not the map key, picks the page size and offset used.
            val pageIdx = annotation.page.decrement()
            val pageSize = getPageSizeF(pageIdx)
            val rect = annotation.scaledRect(targetPageMaxSize, pageSize)
            val offsetRect = getOffsetRect(pageIdx, rect)
            PdfDocument.Link(
                offsetRect,
                annotation.destinationPage?.let { it.decrement() },
                annotation.destinationUrl
            )
        }

    private fun releasePage(pageIdx: Int) {
        pdfFile.removePageLinks(pageIdx)
    }

    companion object {
        private val TAG: String = AnnotationLoader::class.java.simpleName
    }
}
