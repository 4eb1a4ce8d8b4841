/*
 * Maps ScrollDirection and ScrollMode onto PDFView flags, both on a live view and on its
 * Configurator. SWIPE turns page snap, fling and auto spacing on or off together, while reading
 * the mode back checks only page snap.
 */
package app.ui

import app.pdfviewer.ui.ScrollDirection
import app.pdfviewer.ui.ScrollMode
import com.github.barteksc.pdfviewer.PDFView

/**
 * Sets the middle zoom level equal to the maximum, so the two levels are the same.
 */
fun PDFView.resetZoomToMax() {
    this.midZoom = this.maxZoom
}

val PDFView.orientation: ScrollDirection
    get() = if (this.isSwipeVertical) ScrollDirection.VERTICAL else ScrollDirection.HORIZONTAL

/**
 * SWIPE when page snap is on, SCROLL otherwise.
 */
val PDFView.scrollMode: ScrollMode
    get() = if (this.isPageSnap()) ScrollMode.SWIPE else ScrollMode.SCROLL

fun PDFView.Configurator.setOrientation(direction: ScrollDirection): PDFView.Configurator {
    // The Configurator takes a horizontal flag, the inverse of the live view's vertical flag.
    this.swipeHorizontal(direction == ScrollDirection.HORIZONTAL)
    return this
}

fun PDFView.Configurator.setScrollMode(mode: ScrollMode): PDFView.Configurator {
    val swipe = mode == ScrollMode.SWIPE
    this.pageSnap(swipe)
    this.pageFling(swipe)
    this.autoSpacing(swipe)
    return this
}

fun PDFView.setOrientation(direction: ScrollDirection): PDFView {
    this.isSwipeVertical = direction == ScrollDirection.VERTICAL
    return this
}

fun PDFView.setScrollMode(mode: ScrollMode): PDFView {
    val swipe = mode == ScrollMode.SWIPE
    this.setPageSnap(swipe)
    this.setPageFling(swipe)
    this.setAutoSpacing(swipe)
    return this
}
