/*
 * Extensions that merge rectangles into their bounding box by taking the smallest left and top and
 * the largest right and bottom.
 */
package com.github.barteksc.pdfviewer

import android.graphics.RectF
import kotlin.math.max
import kotlin.math.min

fun RectF.union(other: RectF): RectF = mergeRects(this, other)
fun List<RectF>.unionAll(): RectF? = mergeAll(this)

private fun mergeRects(firstRect: RectF, secondRect: RectF) = RectF(
    min(firstRect.left, secondRect.left),
    min(firstRect.top, secondRect.top),
    max(firstRect.right, secondRect.right),
    max(firstRect.bottom, secondRect.bottom),
)

/**
 * An empty list gives null, and a single rect comes back unchanged. Otherwise the first rect is
 * folded with each of the rest.
 */
private fun mergeAll(rects: List<RectF>): RectF? =
    if (rects.isEmpty()) null
    else rects.first().let { result -> rects.subList(1, rects.lastIndex + 1).fold(result) { r, rc -> mergeRects(r, rc) } }
