/*
 * Passes a clicked PdfSearchDataItem unchanged to the fragment's onSearchItemClick, so it can be
 * used as a plain callback.
 */
package app.pdf.fragment

import pdf.search.PdfSearchDataItem

internal class SearchItemClickRef(private val receiver: PdfViewerFragment) :
    (PdfSearchDataItem) -> Unit {
    override fun invoke(p1: PdfSearchDataItem) = receiver.onSearchItemClick(p1)
}
