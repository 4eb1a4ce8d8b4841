/*
 * Places web views for a document's media elements over the PDF pages and keeps them aligned while
 * scrolling and zooming. loadPages looks up the provider's elements for each newly displayed page,
 * renders each one to HTML and loads it into a pooled MediaWebView. When a page has more elements
 * than the pool holds, views on pages no longer displayed are reset and returned to the pool
 * first. updatePositions moves every view using its element's scaled rect, and onTouchHitsElement
 * reports touches on a view or any fullscreen one.
 */
package app.pdf.blur

import android.view.MotionEvent
import android.widget.RelativeLayout
import app.display.increment
import app.elements.Element
import app.highlight.MediaElementRenderer
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PdfFile
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.abs
import app.progress.PageSize
import pdf.layout.PageContainer
import pdf.media.MediaWebView
import pdf.media.MediaWebView.ElementFullscreenListener
import pdf.media.MediaWebView.PageLoadListener

class MediaElementManager(
    private val mediaElementsProvider: MediaElementRenderer,
    private val pdfView: PDFView,
    private val pdfFile: PdfFile,
    private val elementFullscreenListener: ElementFullscreenListener
) {
    /**
     * Page index to the views created for that page's elements; entries are keyed by
     * element.pageIndex.
     */
    val elementViews = mutableMapOf<Int, MutableList<MediaWebView>>()

    /**
     * Read once at construction, so later changes in the provider are not seen here.
     */
    private val elementsFromProvider: Map<Int, List<Element>> = mediaElementsProvider.elementsByPage()
    private val poolSize = 10
    private val pool = mutableListOf<MediaWebView>()

    // Re-attaches a loaded view at the bottom of the PDF view's children
    private val callback: PageLoadListener = object : PageLoadListener {
        override fun onPageLoaded(view: MediaWebView?) {
            view?.parent?.let { pdfView.removeView(view) }
            view?.let { pdfView.addViewSafely(it, 0) }
        }
    }

    init {
        addViewsToPool()
    }

    private fun addElement(element: Element) {
        // A null from createHtmlElement means the provider gave no HTML, and the element gets no
        // view.
        createHtmlElement(element)?.run {
            loadHtml()

            var currentList = mutableListOf<MediaWebView>()
            if (elementViews.containsKey(element.pageIndex)) {
                currentList = elementViews[element.pageIndex] ?: mutableListOf()
            }
            currentList.add(this)
            elementViews[element.pageIndex] = currentList
        }
    }

    private fun addElementsForPage(elements: List<Element>, page: Int) {
        // A page already holding views, or one isMediaPage rejects, adds nothing.
        if (!page.shouldLoadPage()) return

        elements.forEach(this::addElement)
    }

    /**
     * Width and height come from element.scaledRect with the provider's size and the PDF page
     * size, truncated to whole pixels.
     */
    private fun buildLayoutParams(element: Element): RelativeLayout.LayoutParams {
        val renderSize: PageSize = mediaElementsProvider.getElements()
        val pageSize = pdfFile.getPageSizeF(element.pageIndex)
        val webElRect: RectF = element.scaledRect(renderSize, pageSize)

        return RelativeLayout.LayoutParams(webElRect.width().toInt(), webElRect.height().toInt())
    }

    private fun calculateElementPosition(
        element: Element,
        layout: PageContainer,
        pageIndex: Int,
        currentXOffsetPositive: Float,
        currentYOffsetPositive: Float
    ): PointF {
        // Like buildLayoutParams, the element rect is scaled by zoom on top of the page origin;
        // e.g. zoom 1.5, page top 400, rect top 40, y offset -500 gives 600 + 60 - 500 = 160.
        val offsetMultiplier: Float = pdfView.zoom
        val pageLeft: Float = layout.getPageLeft(pageIndex) * offsetMultiplier
        val pageTop: Float = layout.getPageTop(pageIndex) * offsetMultiplier

        val renderSize: PageSize = mediaElementsProvider.getElements()
        val pageSize = pdfFile.getPageSizeF(element.pageIndex)
        val webElRect: RectF = element.scaledRect(renderSize, pageSize)
        val elemLeft: Float = pageLeft + webElRect.left * offsetMultiplier
        val elemTop: Float = pageTop + webElRect.top * offsetMultiplier

        return PointF(elemLeft - currentXOffsetPositive, elemTop - currentYOffsetPositive)
    }

    private fun createElementView(): MediaWebView {
        return MediaWebView(pdfView.context, null, pdfView, elementFullscreenListener, callback)
    }

    private fun createHtmlElement(element: Element): MediaWebView? {
        val params: RelativeLayout.LayoutParams = buildLayoutParams(element)
        val html: String = mediaElementsProvider.elementHtml(element, params.width.toFloat(), params.height.toFloat()) ?: return null

        return obtainElementView().apply {
            this.element = element
            htmlSource = html
            layoutParams = params
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun addViewsToPool(viewsToAdd: Int = poolSize) {
        repeat(viewsToAdd) {
            pool.add(createElementView())
        }
    }

    private fun obtainElementView(): MediaWebView {
        // An empty pool is refilled with a full batch of poolSize views before one is taken.
        if (pool.isEmpty()) addViewsToPool()
        return pool.removeFirst()
    }

    private fun recycleInvisibleElements(visiblePages: List<Int>) {
        // Each view on a page absent from visiblePages is reset and detached before the list is
        // returned to the pool, so reused views start without the old content.
        val viewsToRecycle = elementViews.keys subtract visiblePages.toSet()
        viewsToRecycle.toList().forEach {
            elementViews[it]?.let { views ->
                views.forEach { view ->
                    view.reset()
                    pdfView.removeView(view)
                }
                pool += views
                elementViews -= it
            }
        }
    }

    private fun Int.shouldLoadPage(): Boolean {
        return !elementViews.containsKey(this)
                && mediaElementsProvider.isMediaPage(this)
    }

    fun onTouchHitsElement(e: MotionEvent): Boolean {
        // A fullscreen view counts as a hit wherever the touch is; a key with no view list ends
        // the scan with false.
        elementViews.keys.forEach {
            elementViews[it]?.forEach { view ->
                val viewContainsTouch: Boolean = view.getViewRect().contains(e.x, e.y)
                if (view.isFullscreen()) return true
                if (viewContainsTouch) return true
            } ?: return false
        }

        return false
    }

    fun loadPages(displayedPages: List<Int>) {
        // Only pages without views yet are considered.
        val pagesToLoad: Set<Int> = displayedPages subtract elementViews.keys

        pagesToLoad.toList()
            .forEach { page ->
                val incrementedPage = page.increment()
                // The provider's map is read with the page number after increment, while
                // addElementsForPage still gets the unchanged page; a page with no entry is
                // skipped.
                val elementsOnPage: List<Element> = elementsFromProvider[incrementedPage] ?: return@forEach
                // E.g. 12 elements against 10 pooled views triggers recycling; if nothing is
                // freed, obtainElementView refills the pool.
                if (elementsOnPage.size > pool.size) {
                    recycleInvisibleElements(displayedPages)
                }
                addElementsForPage(elementsOnPage, page)
            }
    }

    fun updatePositions() {
        // Every view on a page is repositioned from the shared zoom and offsets; a key with no
        // list ends the pass.
        elementViews.keys.forEach {
            elementViews[it]?.forEach { view ->
                val pageIndex: Int = it
                val layout: PageContainer = pdfFile.getLayoutForPage(pageIndex)
                val currentXOffsetPositive: Float = abs(pdfView.currentXOffset)
                val currentYOffsetPositive: Float = abs(pdfView.currentYOffset)
                val elementPosition: PointF = calculateElementPosition(
                    view.element,
                    layout,
                    pageIndex,
                    currentXOffsetPositive,
                    currentYOffsetPositive
                )

                view.setPosition(elementPosition.x, elementPosition.y, pdfView.zoom)
            } ?: return
        }
    }
}
