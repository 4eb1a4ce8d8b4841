package app.pdfviewer.ui

/**
 * Orientation how to scroll document pages
 */
enum class ScrollDirection {
    HORIZONTAL,
    VERTICAL
}
