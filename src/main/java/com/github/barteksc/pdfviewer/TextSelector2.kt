package com.github.barteksc.pdfviewer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import app.pdfviewer.ui.TextSelectionMenu
import app.ui.copyToClipboard
import app.ui.divide
import app.ui.expand
import app.ui.scale
import app.ui.scaleForDensity
import app.ui.webSearch
import com.github.barteksc.pdfviewer.exception.PageRenderingException
import java.util.SortedMap

/**
 * Per-page selections live in a sorted map, so extractSelectedText walks them in ascending key
 * order and appends text from lower keys first.
 */
class TextSelector2(private val pdfView: PDFView) {
    // The active handle currently being dragged
    private var activeHandle: l_2 = l_2.END
    // The character range currently being selected
    private var selectedRange: IntRange = IntRange.EMPTY
    // Reference to the current page selection
    private var currentSelection: w_2? = null
    // Collection of page selections (indexed by page number)
    private val selections: SortedMap<Int, w_2> = sortedMapOf<Int, w_2>()
    // Bounding box for the entire selection
    private var selectionBounds: RectF = createEmptyBounds()

    // Text collected from the current selection
    private var selectedText: StringBuffer = StringBuffer()

    /**
     * Gates the gesture: move and up events do nothing unless this is true, and a down event only
     * starts a new selection while it is false.
     */
    private var selecting = false

    private val handleView =
        TextSelectionMenu(
            pdfView = pdfView, copy = ::copyToClipboard, share = ::shareSelectedText
        )


    /**
     * Runs on finger up. A rendering failure only ends the gesture; selections already made are
     * kept.
     */
    private fun extractSafely() {
        try {
            extractSelectedText()
        } catch (e: PageRenderingException) {
            e.printStackTrace()
            resetState()
        }

    }

    /**
     * Unlike resetState, this also drops every page selection, the collected text and the bounds,
     * and hides the menu.
     */
    private fun resetAll() {
        resetState()
        selectedText = StringBuffer()
        selectionBounds = createEmptyBounds()
        currentSelection = null
        selections.clear()
        handleView.dismiss()
        pdfView.r1()
    }

    private fun onDownEvent(event: MotionEvent) {
        try {
            selectAtPoint(event)
        } catch (e: PageRenderingException) {
            e.printStackTrace()
            resetState()
        }
    }

    /**
     * Any exception during a drag ends the gesture instead of escaping the touch handler.
     */
    private fun onMoveEvent(event: MotionEvent) {
        try {
            dragHandle(event)
        } catch (e: Exception) {
            e.printStackTrace()
            resetState()
        }
    }


    /**
     * Clearing currentSelection makes the next move treat its own page as the previous one.
     * Clearing the bounds lets the next extraction rebuild them from scratch.
     */
    private fun startHandleDrag(handler: l_2) {
        try {
            selecting = true
            activeHandle = handler
            currentSelection = null
            selectionBounds = createEmptyBounds()
            handleView.dismiss()
            selections.forEach { (page, _) -> pdfView.u.Z(page) }
        } catch (e: PageRenderingException) {
            e.printStackTrace()
            resetState()
        }
    }
    // Check for touch events on selection handles

    private fun checkHandleTouch(event: MotionEvent) {
        val point =
            pdfView.a1(event.getX(), event.getY())

        // first() and last() throw on an empty list; onHandleTouch checks hasSelectionRects before
        // calling this.
        val handles = selectionRects
        // The hit area grows with zoom: a handleSize of 48 at zoom 1.5 gives 72 units.
        val handleDimension = handleSize * pdfView.getZoom()
        // Each box is widened on the side where its handle is drawn, so touching the drawn handle,
        // not only the text, starts a drag.
        val startHandle =
            handles.first().scale().apply { expand(handleDimension, 0f, 0f, handleDimension) }
        val endHandle = handles.last().scale().apply { expand(0f, 0f, handleDimension, handleDimension) }
        when {
            startHandle.contains(point.x, point.y) -> startHandleDrag(l_2.START)

            endHandle.contains(point.x, point.y) -> startHandleDrag(l_2.END)

            else -> resetAll()
        }
    }


    private fun showHandleMenu() {
        if (selections.isNotEmpty()) {
            // Anchors the menu at the top centre of the bounds. Left 100, width 200, top 50 at
            // zoom 2 gives (400, 100) before b1.
            val center: PointF =
                pdfView.b1((selectionBounds.left + selectionBounds.width() / 2) * pdfView.getZoom(),
                    selectionBounds.top * pdfView.getZoom())
            handleView.showAt(center.x.toInt(), center.y.toInt())
        }
    }
    // Handle user dragging selection handles
    private fun dragHandle(event: MotionEvent) {
        val pdfFile = pdfView.u ?: return
            val touchPoint =
                pdfView.a1(event.x, event.y).divide(pdfView.getZoom())
            val pageIndex = pdfFile.x(touchPoint)
            // H() is accepted as an inclusive upper bound; touches off any page are ignored.
            if (pageIndex >= 0 && pageIndex <= pdfFile.H()) {
                val selection = getOrCreateSelection(pdfFile, pageIndex)
                // On the first move after a drag starts, currentSelection is null, so the update
                // stays on the touched page.
                val lastSelection = currentSelection ?: selection
                val charIndex = pdfFile.j(touchPoint, selection.c())
                // A negative index means no character was hit, so the move is dropped.
                if (charIndex >= 0) {
                    extendSelection(charIndex, selection, lastSelection, pdfFile)
                }
            }

    }

    // Create a new selection for a page
    private fun createSelectionForPage(pdfFile: y_2, page: Int): w_2 {
        // createSelection also stores the selection in the map, so later lookups reuse it.
        val selection = createSelection(selections, pdfFile.z(page))
        pdfFile.Z(page)
        selection.i(pdfFile.M(page) - 1)
        return selection
    }
    // Get existing selection or create a new one
    private fun getOrCreateSelection(pdfFile: y_2, page: Int): w_2 {
        return selections[page] ?: createSelectionForPage(pdfFile, page)
    }

    // Update the current selection boundaries
    private fun extendSelection(
        currChar: Int, selection: w_2, lastSelection: w_2, pdfFile: y_2
    ) {
        // Moves inside the word picked on press change nothing. The range is emptied on the first
        // move outside it, so this applies only until then.
        if (selectedRange.contains(currChar)) return
        // If already selecting, adjust the range and active handle
        if (!selectedRange.isEmpty()) {
            // The first move outside the initial word picks the handle. With word 10..14, a move
            // to 8 or 10 drives START and a move to 20 drives END.
            updateActiveHandle(currChar)
        }

        when {
            selection.c().a > lastSelection.c().a -> extendRightSelection(pdfFile, selection, lastSelection, currChar)
            selection.c().a < lastSelection.c().a -> adjustLeftSelection(pdfFile, selection, lastSelection, currChar)
            else -> updateSelectionEdge(pdfFile, selection, currChar)
        }
        currentSelection = selection
        pdfView.r1()
    }

    // Toggle between start and end handles based on drag direction
    private fun updateActiveHandle(currChar: Int) {
        activeHandle = if (currChar <= selectedRange.first) l_2.START else l_2.END
        selectedRange = IntRange.EMPTY
    }

    // Adjust selection when dragging to the left side
    private fun adjustLeftSelection(pdfFile: y_2, left: w_2, right: w_2, currChar: Int) {
        if (left.f()) {
            applyRightToLeft(pdfFile, right, left, currChar)
        } else {
            // Clear right selection and extend left
            right.g()
            updateSelectionEdge(pdfFile, left, currChar)
        }
        // Fill selection for any pages between left and right
        fillSelectionBetween(left, right, pdfFile)
    }

    // Apply selection from right page to left page
    private fun applyRightToLeft(pdfFile: y_2, right: w_2, left: w_2, currChar: Int) {
        right.j(0)
        // Update appropriate edge of left selection
        if (activeHandle == l_2.END) {
            // Extending end handle on left side
            left.j(left.b())
            left.h(currChar)
        } else {
            // Extending start handle on left side
            left.h(left.b())
            left.j(currChar)
        }
        // Both selections changed, so both get fresh rectangles.
        updateSelectionRects(left, pdfFile)
        updateSelectionRects(right, pdfFile)
    }

    // Extend selection when dragging to the right side
    private fun extendRightSelection(
        pdfFile: y_2,
        right: w_2,
        left: w_2,
        currChar: Int
    ) {
        if (right.f()) {
            applyLeftToRight(pdfFile, left, right, currChar)
        } else {
            // Clear left selection and extend right
            left.g()
            updateSelectionEdge(pdfFile, right, currChar)
        }
        // Fill selection for any pages between left and right
        fillSelectionBetween(left, right, pdfFile)
    }

    // Apply selection from left page to right page
    private fun applyLeftToRight(pdfFile: y_2, right: w_2, left: w_2, currChar: Int) {
        // Set left selection to end of page
        right.h(right.b())
        // Update appropriate edge of right selection
        if (activeHandle == l_2.END) {
            // Extending end handle on right side
            left.j(0)
            left.h(currChar)
        } else {
            // Extending start handle on right side
            left.h(0)
            left.j(currChar)
        }
        updateSelectionRects(left, pdfFile)
        updateSelectionRects(right, pdfFile)
    }
    // Fill selection for middle page when extending across multiple pages
    private fun fillSelectionBetween(left: w_2, right: w_2, pdfFile: y_2) {
        // Fill in middle pages (if any)
        for (page in (left.c().a + 1) until right.c().a) {
            val middleSelection = getOrCreateSelection(pdfFile, page)
            middleSelection.j(0)
            middleSelection.h(middleSelection.b())
            updateSelectionRects(middleSelection, pdfFile)
        }
    }

    // Move the selection edge controlled by the active handle
    private fun updateSelectionEdge(pdfFile: y_2, selection: w_2, currChar: Int) {
        // Dragging one edge past the other swaps the indices and hands control to the opposite
        // handle, so the range never runs backwards.
        if (selection.f()) {
            selection.j(currChar)
            selection.h(currChar)
        } else if (activeHandle == l_2.END) {
            selection.h(currChar)
            flipHandleIfInverted(selection, l_2.START)
        } else {
            selection.j(currChar)
            flipHandleIfInverted(selection, l_2.END)
        }
        updateSelectionRects(selection, pdfFile)
    }

    private fun selectAtPoint(event: MotionEvent) {
        val pdfFile = pdfView.u ?: return

        // A new press throws away all earlier selections before picking the word under the finger.
        selections.clear()
        selectionBounds = createEmptyBounds()
        handleView.dismiss()

        val touchPoint = pdfView.a1(event.x, event.y).divide(pdfView.getZoom())
        val pageIndex = pdfFile.x(touchPoint)
        if (pageIndex >= 0 && pageIndex <= pdfFile.H()) {
            val selection = getOrCreateSelection(pdfFile, pageIndex)

            val charIndex = pdfFile.j(touchPoint, selection.c())
            if (charIndex >= 0) {
                startSelection(pdfFile, selection, charIndex)
            }
        }
    }

    private fun startSelection(
        pdfFile: y_2,
        selection: w_2,
        currChar: Int
    ) {
        selecting = true

        // Widens the touched character to its whole word. In "hello world", touching index 8 with
        // maxChar 10 selects 6..10.
        selection.j(findWordStart(pdfFile, selection.c().a, currChar))
        selection.h(findWordEnd(pdfFile, selection.c().a, currChar, selection.b()))
        updateSelectionRects(selection, pdfFile)
        // Remembers the initial word so small moves inside it are ignored.
        selectedRange = selection.e()..selection.a()
        currentSelection = selection
        pdfView.r1()
    }

    private fun resetState() {
        selecting = false
        activeHandle = l_2.END
        selectedRange = IntRange.EMPTY
    }

    private fun shareSelectedText(v:View) {
        val message = selectedText.toString()
        v.context.webSearch(message)
        resetAll()
    }

    private fun copyToClipboard(v: View) {
        showToast(selectedText.toString())
        resetAll()
    }

    /**
     * Recurses once per character, so depth equals the word length. Only space, CR and LF end a
     * word.
     */
    private fun findWordStart(pdfFile: y_2, page: Int, currChar: Int): Int {
        val prevChar = currChar - 1
        if (prevChar < 0) return 0
        val char = pdfFile.L(page, prevChar, prevChar)
        if (char.isWhitespace()) return currChar
        return findWordStart(pdfFile, page, prevChar)
    }

    private fun findWordEnd(pdfFile: y_2, page: Int, currChar: Int, maxChar: Int): Int {
        val nextChar = currChar + 1
        // Never runs past maxChar, even when no whitespace follows.
        if (nextChar > maxChar) return maxChar
        val char = pdfFile.L(page, nextChar, nextChar)
        if (char.isWhitespace()) return currChar
        return findWordEnd(pdfFile, page, nextChar, maxChar)
    }

    // Extract text within current selections
    private fun extractSelectedText() {
        val pdfFile = pdfView.u ?: return
        // Ends the gesture first, so the next press starts a new selection even if extraction
        // returns early.
        resetState()

        // The buffer is reused, so it is emptied before each extraction.
        selectedText.delete(0, selectedText.length)
        selections.forEach { (_, selection) ->
            if (!selection.f()) {
                unionBounds(selection)
                appendPageText(pdfFile, selection)
            }
        }
        pdfFile.e()
        showHandleMenu()
    }

    // Add current page's selected text to the full text
    private fun appendPageText(pdfFile: y_2, selection: w_2) {
        val pageText = pdfFile.L(selection.c().a, selection.e(), selection.a())
        selectedText.append(pageText)
    }

    // Swap the start and end indices of a selection
    private fun swapIndices(selection: w_2) {
        val temp = selection.a()
        selection.h(selection.e())
        selection.j(temp)
    }

    // Update selection bounds to include a page selection's bounds
    private fun unionBounds(selection: w_2) {
        selection.d().forEach { rect ->
            if (selectionBounds.left > rect.left) selectionBounds.left = rect.left
            if (selectionBounds.top > rect.top) selectionBounds.top = rect.top
            if (selectionBounds.right < rect.right) selectionBounds.right = rect.right
            if (selectionBounds.bottom < rect.bottom) selectionBounds.bottom = rect.bottom
        }
    }

    // Empty bounds that any unioned rectangle replaces
    private fun createEmptyBounds(): RectF {
        return RectF(Float.MAX_VALUE, Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE)
    }

    // Swap indices and switch the active handle when the selection is inverted
    private fun flipHandleIfInverted(selection: w_2, newHandler: l_2) {
        if (selection.a() < selection.e()) {
            swapIndices(selection)
            activeHandle = newHandler
        }
    }

    // Copy the normalized text to the clipboard
    private fun showToast(text: String) {
        val result = normalizeText(text)
        // If nothing remains after trimming, the clipboard is left untouched.
        if (result.isNotEmpty()) pdfView.getContext().copyToClipboard(result)
    }

    // Clean up text by removing newlines and other special characters
    private fun normalizeText(text: String): String {
        // CRLF is matched before a lone LF, so "a\r\nb" becomes "a b", not two spaces. A lone CR
        // is kept and U+FFFE is dropped.
        return text.replace("(\r\n|\n)".toRegex(), " ").replace("\uFFFE", "").trim()
    }

    fun onHandleTouch(event: MotionEvent) {
        // Required because checkHandleTouch calls first() and last() on the rectangles.
        if (!hasSelectionRects) return
           checkHandleTouch(event)
    }

    companion object {

        val handleSize = 24.scaleForDensity()
        /**
         * Integer division, so a handleSize of 25 gives 12.
         */
        private val handleHalfSize: Int = handleSize / 2

        // Create rectangle for the start handle (left handle)
        private fun getStartHandleRect(rect: RectF): RectF {
            // The handle hangs below the text line, left of its start; the end handle mirrors this
            // to the right.
            val top = rect.bottom
            return RectF(rect.left - handleSize, top, rect.left, handleSize + top)
        }

        // Get corner radii for start handle (top-right corner stays square)
        private fun getStartHandleRadii(zoom: Float): FloatArray {
            // Path.addRoundRect takes x/y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left. The square corner meets the text edge.
            return floatArrayOf(
                handleHalfSize * zoom,
                handleHalfSize * zoom,  // Top-left corner
                0.0f,
                0.0f,           // Top-right corner
                handleHalfSize * zoom,
                handleHalfSize * zoom,  // Bottom-right corner
                handleHalfSize * zoom,
                handleHalfSize * zoom   // Bottom-left corner
            )
        }


        // Create rectangle for the end handle (right handle)
        private fun getEndHandleRect(rect: RectF): RectF {
            val top = rect.bottom
            return RectF(rect.right, top, rect.right + handleSize, top + handleSize)
        }

        // Get corner radii for end handle (top-left corner stays square)
        private fun getEndHandleRadii(zoom: Float): FloatArray {
            return floatArrayOf(
                0.0f,
                0.0f,               // Top-left corner
                handleHalfSize * zoom,
                handleHalfSize * zoom,  // Top-right corner
                handleHalfSize * zoom,
                handleHalfSize * zoom,  // Bottom-right corner
                handleHalfSize * zoom,
                handleHalfSize * zoom   // Bottom-left corner
            )
        }

        // Draw the end handle (right handle)
        fun Canvas.drawEndHandle(rect: RectF, paint: Paint, zoom: Float) {
            val path = Path()
            path.addRoundRect(getEndHandleRect(rect), getEndHandleRadii(zoom), Path.Direction.CW)
            drawPath(path, paint)
        }


        // Draw the start handle (left handle)
        fun Canvas.drawStartHandle(rect: RectF, paint: Paint, zoom: Float) {
            val path = Path()
            path.addRoundRect(getStartHandleRect(rect), getStartHandleRadii(zoom), Path.Direction.CW)
            drawPath(path, paint)
        }
    }

    fun onSelectionDown(event: MotionEvent) {
        // A second down event during a gesture does not restart the selection.
        if (!selecting) onDownEvent(event)
    }

    fun onSelectionUp(event: MotionEvent) {
        if (selecting) {
            extractSafely()
        }
    }

    fun onSelectionMove(event: MotionEvent) {
        if (selecting) {
            onMoveEvent(event)
        }
    }
    fun dismissHandles() {
        handleView.updateMenuStrings()
    }

    /**
     * Rebuilt and scaled by the current zoom on every access.
     */
    val selectionRects: List<RectF>
        get() = selections.getSelectionRects(pdfView.getZoom())

    fun clearSelection() {
        resetAll()
    }

    // Check if any selection rectangles exist
    val hasSelectionRects: Boolean
        get() = selections.values.hasAnyRects()

    fun isSelecting(): Boolean = selecting
}
