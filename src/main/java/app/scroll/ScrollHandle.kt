package app.scroll

import android.graphics.RectF
import com.github.barteksc.pdfviewer.PDFView

/**
 * A scroll handle that PDFView drives: set up once the document is loaded, told the scroll
 * position (0..1) and the pages shown, and removed with the view.
 */
interface ScrollHandle {
    fun setupLayout(pdfView: PDFView)
    fun setScroll(position: Float)
    fun setPageNum(pageNum: IntArray)
    fun shown(): Boolean
    fun scheduleHide()
    fun removeFromParent()
    fun getViewRect(): RectF
}
