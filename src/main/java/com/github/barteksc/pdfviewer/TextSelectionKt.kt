/*
 * Helpers over per-page selection objects keyed by page number: they flatten every stored
 * rectangle into one zoom-scaled list, test whether any rectangle exists, register a new selection
 * for a page, and rebuild a selection's rectangle list from the file.
 */
package com.github.barteksc.pdfviewer

import android.graphics.RectF
import app.ui.scale

fun Map<Int, w_2>.getSelectionRects(zoom: Float): List<RectF> {
    val rects = ArrayList<RectF>()
    forEach { (_, selection) ->
        selection.d().forEach { rect ->
            val screenRect = rect.scale(zoom)
            rects.add(screenRect)
        }
    }
    return rects
}


fun Collection<w_2>.hasAnyRects() = any { it.d().isNotEmpty() }

fun String.isWhitespace() = this == " " || this == "\r" || this == "\n"

fun createSelection(
    selections: MutableMap<Int, w_2>, pageInfo: y_2.a_2,
): w_2 {
    val pageNumber = pageInfo.a
    val newSelection = w_2(pageInfo)
    // put replaces any selection already stored under this page number.
    selections.put(pageNumber, newSelection)
    return newSelection
}

// Load rectangles for the current text selection
fun updateSelectionRects(
    selection: w_2,
    pdfFile: y_2,
) {
    // Clearing first stops rectangles from an earlier range being kept; bounds that map to null
    // are skipped.
    selection.d().clear()
    val bounds = pdfFile.N(selection.e(), selection.a(), selection.c())
    for (bound in bounds) {
        val rect = pdfFile.T(selection.c(), bound)
        if (rect != null) {
            selection.d().add(rect)
        }
    }
}
