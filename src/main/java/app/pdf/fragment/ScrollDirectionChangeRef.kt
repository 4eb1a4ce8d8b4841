/*
 * A function-typed adapter that hands every PageScrollDirection it receives to the fragment's
 * onScrollDirectionChange, unchanged.
 */
package app.pdf.fragment

import app.pdfviewer.ui.PageScrollDirection

internal class ScrollDirectionChangeRef(private val receiver: PdfViewerFragment) :
    (PageScrollDirection) -> Unit {
    override fun invoke(p1: PageScrollDirection) = receiver.onScrollDirectionChange(p1)
}
