/*
 * Keeps one page's text selection as start and end indices plus a rectangle list; -1 in both
 * indices means no selection.
 */
package com.github.barteksc.pdfviewer

import android.graphics.RectF

/**
 * Selection of text on the page
 */
internal class PageSelection(
    pi: PdfFile.PageInfo
) {
    var matchIndex = 0

    val pageInfo = pi

    var startIndex = -1
    var endIndex = -1

    val rects = mutableListOf<RectF>()

    /**
     * Checks only the two indices, not whether rects is empty.
     */
    fun isEmpty(): Boolean {
        return startIndex == -1 && endIndex == -1
    }

    fun clear() {
        startIndex = -1
        endIndex = -1
        rects.clear()
    }
}
