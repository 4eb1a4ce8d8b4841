package com.github.barteksc.pdfviewer

import android.graphics.RectF

/**
 * startChar starts at 0, while anchorChar and endChar start at -1.
 */
internal class PageSelectionState(pi: PdfFile.PageInfo) {
    // Bounding rectangle of the entire selection on this page
    var bounds: RectF? = null
        private set
    val pageInfo : PdfFile.PageInfo = pi
    // Character indices for the start of selection
    var startChar: Int = 0
    // Character index that acts as an anchor point during extension edge
    var anchorChar: Int = -1
    // Character indices for the end of selection
    var endChar: Int = -1

    // Update the bounding rectangle to include a new rectangle
    fun extendBounds(lineRect: RectF) {
        // The first line's rectangle becomes the bounds object itself, not a copy.
        if (bounds == null) bounds = lineRect
        else bounds = listOf(bounds!!, lineRect).unionAll()
    }

    // Check if a line is adjacent to the current selection edge
    fun acceptsLine(
        lineRect: RectF,
        maxLineHeight: Float,
        linePosition: PageEdge
    ): Boolean =  bounds == null || isLineAtPosition(
        bounds!!,
        lineRect,
        maxLineHeight,
        linePosition
    )

    // Determine if a line is adjacent to a specific edge of the selection
    private fun isLineAtPosition(
        selectionBounds: RectF,
        lineRect: RectF,
        maxLineHeight: Float,
        linePosition: PageEdge
    ): Boolean {
        return when (linePosition) {
            PageEdge.START -> isLineAtStart(
                selectionBounds,
                lineRect,
                maxLineHeight
            )

            PageEdge.END -> isLineAtEnd(
                selectionBounds,
                lineRect,
                maxLineHeight
            )
        }
    }

    // Check if line is adjacent to start edge (top) of selection
    private fun isLineAtStart(
        selectionBounds: RectF,
        lineRect: RectF,
        maxLineHeight: Float
    ): Boolean {
        // The line must lie fully above the top edge, with a gap below maxLineHeight. With top 100
        // and height 12, bottom 90 passes, while 85 and 100 fail.
        val closeToTop = lineRect.bottom < selectionBounds.top
        val closeVertically =
            (selectionBounds.top - lineRect.bottom) < maxLineHeight
        val overlapsHorizontally = lineRect.right >= selectionBounds.left

        return closeToTop && closeVertically && overlapsHorizontally
    }

    // Check if line is adjacent to end edge (bottom) of selection
    private fun isLineAtEnd(
        selectionBounds: RectF,
        lineRect: RectF,
        maxLineHeight: Float
    ): Boolean {
        // This mirrors the start check below the bottom edge, also using strict comparisons.
        val closeToBottom = lineRect.top > selectionBounds.bottom
        val closeVertically =
            (lineRect.top - selectionBounds.bottom) < maxLineHeight
        val overlapsHorizontally = lineRect.left <= selectionBounds.right

        return closeToBottom && closeVertically && overlapsHorizontally
    }
}
