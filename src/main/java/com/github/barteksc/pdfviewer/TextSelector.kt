/*
 * Turns a touch event or a list of highlighted rects into a V_2 that holds a view point and a zoom
 * level. For a touch, the point is mapped into document space and checked against the page range.
 * The page's text is then opened, and the selection grows line by line outward from the touched
 * character. The resulting rect sets both the centre point and a zoom that fits its width.
 * Highlights skip the text walk and use the union of their converted rects.
 */
package com.github.barteksc.pdfviewer

import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import com.github.barteksc.pdfviewer.exception.PageRenderingException
import ui.divide
import ui.scale
import kotlin.math.max
import kotlin.math.min

class TextSelector(private val pdfView: PDFView) {

    fun getTouchSelection(event: MotionEvent): V_2? {
        val pdfFile = pdfView.pdfFile ?: return null
        val touch = pdfView.mapScreenPoint(event.getX(), event.getY())
        val docPoint = touch.divide(pdfView.zoom)
        val pageIndex = pdfFile.x(docPoint)
        // The upper bound is inclusive, so an index equal to H() is accepted.
        pageIndex.takeIf { idx -> idx >= 0 && idx <= pdfFile.H() } ?: return null
        pdfFile.P(pageIndex).takeIf { it } ?: return null

        // A null rect from a failed lookup makes the zoom fall back to maxZoom and the point fall
        // back to the raw touch coordinates.
        val selectionRect = findTextRect(pdfFile, pageIndex, docPoint)
        val targetZoom = calculateFitZoom(selectionRect)
        val targetPoint = getTouchPoint(selectionRect, event)
        return V_2(targetPoint, targetZoom)
    }

    fun getHighlightTarget(pageIndex: Int, highlightedRects: List<RectF>): V_2? {
        val pdfFile = pdfView.pdfFile ?: return null
        if (pageIndex < 0 || pageIndex > pdfFile.H()) return null
        if (!pdfFile.P(pageIndex)) return null

        val pageInfo = pdfFile.z(pageIndex)
        // Rects that T cannot convert are dropped rather than failing the whole target.
        val deviceRects = highlightedRects.mapNotNull { rect ->
            pdfFile.T(pageInfo, rect)
        }
        // When no highlight converts, the target falls back to pageInfo.a().
        val targetRect = (deviceRects.unionAll() ?: pageInfo.a())!!
        val targetPoint = getRectCenter(targetRect)
        val targetZoom = calculateFitZoom(targetRect)
        return V_2(targetPoint, targetZoom)
    }

    /**
     * Read once at construction, and applied to both sides of the view width when fitting zoom.
     */
    private var margin = pdfView.resources.getDimension(E_2.h)

    /**
     * Any exception while opening or walking the page is printed, and the method returns null.
     */
    private fun findTextRect(pdfFile: PdfFile, pageIndex: Int, docPoint: PointF): RectF? {
        return try {
            val pageState = openPage(pdfFile, pageIndex)
            val charIndex = pdfFile.j(docPoint, pageState.d())
            // Lines are only grown when a character was hit and the page has characters.
            if (charIndex >= 0 && pageState.c() > 0) {
                extendBothWays(pageState, pdfFile, charIndex)
            }
            pdfFile.d(pageIndex)
            pageState.a()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Centres on the rect when it is non-empty, otherwise keeps the touch position.
     */
    private fun getTouchPoint(articleRect: RectF?, event: MotionEvent): PointF {
        val point = PointF(event.x, event.y)
        return if (articleRect != null && !articleRect.isEmpty)
            getRectCenter(articleRect, point)
        else
            point
    }

    /**
     * Null rects are skipped, and an empty list gives null.
     */
    private fun maxRectHeight(rects: List<RectF?>) =
        rects.map { it?.height() }.filterNotNull().maxOrNull()

    // Zoom that fits the rect's width into the view minus margins, if it lies strictly between min and max zoom.
    private fun calculateFitZoom(articleRect: RectF?): Float {
        val max = pdfView.maxZoom
        val min = pdfView.minZoom
        val result = if (articleRect == null || articleRect.isEmpty) {
            max
        } else {
            // For example, a width of 1080 with a margin of 40 and a rect 500 wide gives (1080 -
            // 80) / 500 = 2.0. That is used if min is 1 and max is 3; a fit exactly equal to min
            // or max yields max.
            val fitZoom = (pdfView.width - margin * 2) / articleRect.width()
            if (fitZoom < max && fitZoom > min) fitZoom else max
        }
        return result
    }

    // Adds the text line around the given char to the selection and keeps going in the direction of linePosition.
    private fun extendToLine(pageState: b_2, pdfFile: PdfFile, currentCharIndex: Int, linePosition: n_2) {
        // Stepping past either end of the page's characters stops the recursion.
        if (currentCharIndex < 0 || currentCharIndex >= pageState.c()) return

        val lineStart = findLineStart(pdfFile, pageState.d().a, currentCharIndex)
        val lineEnd = findLineEnd(pdfFile, pageState.d().a, currentCharIndex, pageState.c() - 1)

        val lineRects = getCharRects(pdfFile, pageState.d(), lineStart, lineEnd)
        val lineHeight = lineRects?.let { maxRectHeight(it) }
        val lineBounds = lineRects?.let { it.unionAll() }

        val validLine = lineBounds != null && lineHeight != null && lineStart >= 0 && lineEnd < pageState.c()
        if (!validLine) return
        // A false answer from k ends the walk in this direction without adding the line.
        if (!pageState.k(lineBounds!!, lineHeight!!, linePosition)) return

        extendLine(pageState, lineBounds, lineStart, lineEnd)
        when (linePosition) {
            n_2.START -> extendToLine(pageState, pdfFile, lineStart - 2, linePosition)
            n_2.END -> extendToLine(pageState, pdfFile, lineEnd + 2, linePosition)
            else -> {}
        }
    }

    private fun extendBothWays(pageState: b_2, pdfFile: PdfFile, currentCharIndex: Int) {
        extendToLine(pageState, pdfFile, currentCharIndex, n_2.START)
        // The END pass starts two past b(), the value extendLine compares each line end against.
        extendToLine(pageState, pdfFile, pageState.b() + 2, n_2.END)
    }

    /**
     * Walks forward recursively until the next character is "\r" or "\n", returning the index just
     * before it, or maxChar.
     */
    private fun findLineEnd(pdfFile: PdfFile, page: Int, currChar: Int, maxChar: Int): Int {
        val endIndex = currChar + 1
        return when {
            endIndex > maxChar -> maxChar
            !isLineBreak(pdfFile.L(page, endIndex, endIndex)!!) ->
                findLineEnd(pdfFile, page, endIndex, maxChar)
            else -> currChar
        }
    }

    /**
     * Walks backward recursively and returns the index just after the preceding break, or 0 at the
     * page start.
     */
    private fun findLineStart(pdfFile: PdfFile, page: Int, currChar: Int): Int {
        val startIndex = currChar - 1
        if (startIndex < 0) return 0
        if (!isLineBreak(pdfFile.L(page, startIndex, startIndex)!!)) {
            return findLineStart(pdfFile, page, startIndex)
        }
        return currChar
    }

    /**
     * The rect is scaled by the current zoom before its centre is passed to b1. A null result is
     * replaced by defaultPoint only when one is given.
     */
    private fun getRectCenter(rect: RectF, defaultPoint: PointF? = null): PointF {
        val scaledRect = rect.scale(pdfView.zoom)
        val result = pdfView.b1(scaledRect.centerX(), scaledRect.centerY())
        return if (defaultPoint != null && result == null) defaultPoint else result!!
    }

    /**
     * Returns null when N gives nothing, and drops rects that T cannot convert.
     */
    private fun getCharRects(pdfFile: PdfFile, pi: PdfFile.a_2, startIndex: Int, endIndex: Int): List<RectF>? =
        pdfFile.N(startIndex, endIndex, pi)?.mapNotNull { rect ->
            pdfFile.T(pi, rect)
        }

    private fun isLineBreak(s: String) =
        s == "\r" || s == "\n"

    @Throws(PageRenderingException::class)
    private fun openPage(pdfFile: PdfFile, page: Int): b_2 {
        val pageInfo = pdfFile.z(page)!!
        val pageState = b_2(pageInfo)
        pdfFile.Z(page)
        pageState.h(pdfFile.M(page))
        return pageState
    }

    private fun extendLine(pageState: b_2, rectF: RectF, lineStartIndex: Int, lineEndIndex: Int) {
        pageState.i(if (pageState.e() >= 0) min(pageState.e(), lineStartIndex) else lineStartIndex)
        pageState.g(if (pageState.b() >= 0) max(pageState.b(), lineEndIndex) else lineEndIndex)
        pageState.f(rectF)
    }
}
