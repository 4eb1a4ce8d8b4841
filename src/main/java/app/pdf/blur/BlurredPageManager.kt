/*
 * Overlays cover cards on the PDF pages listed in blurredPages and keeps them aligned with the
 * scrolled and zoomed document. showNewPages attaches a pooled card to each newly displayed page
 * that has an entry and passes canShowPage. When the pool is empty, cards on pages no longer
 * displayed are detached and returned first. updatePositions moves every attached card using the
 * current zoom and offsets, and onTouchHitsPage reports whether a touch lands on any attached
 * card.
 */
package app.pdf.blur

import android.graphics.PointF
import android.view.MotionEvent
import android.widget.RelativeLayout
import app.pdfviewer.ui.CoverCardView
import app.pdfviewer.ui.CoverCardView.CardViewListener
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PdfFile
import java.io.Serializable
import kotlin.math.abs
import app.progress.PageSize
import pdf.layout.PageContainer

class BlurredPageManager internal constructor(
    private val pdfView: PDFView,
    private val pdfFile: PdfFile,
    private val blurredPages: List<BlurredPage>,
    private val viewListener: CardViewListener
) {
    /**
     * Page index to its attached card; a page never has more than one entry.
     */
    private val visibleViews = mutableMapOf<Int, CoverCardView>()
    private val poolSize = 10
    /**
     * Detached cards kept for reuse: init fills it with poolSize cards, obtainView takes from the
     * front and recycleInvisibleViews returns cards to it.
     */
    private val pool = mutableListOf<CoverCardView>()

    init {
        addViewsToPool()
    }

    private fun calculateViewPosition(
        view: CoverCardView,
        layout: PageContainer,
        pageIndex: Int,
        currentXOffsetPositive: Float,
        currentYOffsetPositive: Float
    ): PointF {
        // Page origin and the card's own left/top are both scaled by zoom, then the absolute
        // scroll offset is subtracted; e.g. zoom 2, page left 100, card left 10, x offset -150
        // gives 200 + 20 - 150 = 70.
        val offsetMultiplier: Float = pdfView.zoom
        val pageLeft: Float = layout.getPageLeft(pageIndex) * offsetMultiplier
        val pageTop: Float = layout.getPageTop(pageIndex) * offsetMultiplier
        val viewLeft: Float = pageLeft + view.left * offsetMultiplier
        val viewTop: Float = pageTop + view.top * offsetMultiplier
        return PointF(viewLeft - currentXOffsetPositive, viewTop - currentYOffsetPositive)
    }

    private fun createView(): CoverCardView {
        return CoverCardView(pdfView.context, null, viewListener)
    }

    private fun addViewsToPool(viewsToAdd: Int = poolSize) {
        repeat(viewsToAdd) {
            pool.add(createView())
        }
    }

    private fun obtainView(): CoverCardView {
        // An empty pool gets one new card, not a new batch of poolSize.
        if (pool.isEmpty()) {
            pool += createView()
        }
        return pool.removeFirst()
    }

    private fun recycleInvisibleViews(visiblePages: List<Int>) {
        // Pages that have a card but are missing from visiblePages; each such card is detached
        // from pdfView, pushed back to the pool and its entry dropped.
        val viewsToRecycle = visibleViews.keys subtract visiblePages
        viewsToRecycle.toList().forEach {
            visibleViews[it]?.let { view ->
                pdfView.removeView(view)
                pool += view
                visibleViews -= it
            }
        }
    }

    private fun BlurredPage.canShowPage(): Boolean {
        // Because a shown page is already a key, a second BlurredPage with the same page number is
        // skipped once the first has a card.
        return !visibleViews.containsKey(this.page)
                && pdfFile.canShowPage(this.page)
                && !pdfFile.isFilteredPage(this.page)
                && blurredPages.contains(this)
    }

    fun onTouchHitsPage(e: MotionEvent): Boolean {
        // True as soon as one attached card's rect contains the touch point; a key whose lookup
        // yields no card ends the scan with false.
        visibleViews.keys.forEach {
            visibleViews[it]?.let { view ->
                if (view.getViewRect().contains(e.x, e.y)) {
                    return true
                }
            } ?: return false
        }
        return false
    }

    fun showNewPages(displayedPages: List<Int>) {
        val pagesToShow = displayedPages subtract visibleViews.keys
        pagesToShow.toList().forEach { pageIndex ->
            blurredPages.forEach { pageElement ->
                if (pageElement.page == pageIndex) {
                    // Recycling runs before showBlurredPage takes a card, so off-screen cards are
                    // reused; if none can be freed, obtainView creates one.
                    if (pool.isEmpty()) {
                        recycleInvisibleViews(displayedPages)
                    }
                    showBlurredPage(pageElement)
                }
            }
        }
    }


    private fun showBlurredPage(pageElement: BlurredPage) {
        if (!pageElement.canShowPage()) return

        val page: Int = pageElement.page
        val layout: PageContainer = pdfFile.getLayoutForPage(page)
        val size: PageSize = layout.getPageSize(page)
        val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(size.width.toInt(), size.height.toInt())
        val view: CoverCardView = obtainView().apply {
            layoutParams = params
            setCover(pageElement.imageUrl)
            setMessageViewText(pageElement.messageText)
            setBuyViewText(pageElement.buttonText)
            setBuyViewTextColor(pageElement.buttonTextColor)
            setBuyViewBgColor(pageElement.buttonBackgroundColor)
        }

        // Index 1 places the card above the child at index 0 where MediaElementManager puts its
        // views; with fewer children it is appended.
        pdfView.addViewSafely(view, 1)
        visibleViews[page] = view
    }

    fun updatePositions() {
        // Recomputes each card's position from the current zoom and offsets; a key with no card
        // ends the whole pass.
        visibleViews.keys.forEach {
            visibleViews[it]?.let { view ->
                val pageIndex: Int = it
                val layout: PageContainer = pdfFile.getLayoutForPage(pageIndex)
                val currentXOffsetPositive: Float = abs(pdfView.currentXOffset)
                val currentYOffsetPositive: Float = abs(pdfView.currentYOffset)
                val viewPosition: PointF = calculateViewPosition(view,
                    layout,
                    pageIndex,
                    currentXOffsetPositive,
                    currentYOffsetPositive)

                view.setPositionAndScale(viewPosition.x, viewPosition.y, pdfView.zoom)
            } ?: return
        }
    }

    data class BlurredPage(
        val page: Int,
        val imageUrl: String,
        val messageText: String,
        val buttonText: String,
        val buttonTextColor: Int,
        val buttonBackgroundColor: Int
    ) : Serializable
}
