/*
 * Passes each PageScrollMode it receives to the fragment's onPageScrollModeChange, so that method
 * can be used as a plain callback.
 */
package app.pdf.fragment

import app.pdfviewer.ui.PageScrollMode

internal class PageScrollModeChangeRef(private val receiver: PdfViewerFragment) :
    (PageScrollMode) -> Unit {
    override fun invoke(p1: PageScrollMode) = receiver.onPageScrollModeChange(p1)
}
