/*
 * Works the same as SearchItemClickRef: each PdfSearchDataItem is forwarded to the fragment's
 * onSearchItemClick.
 */
package app.pdf.fragment

import pdf.search.PdfSearchDataItem

internal class SearchItemClickRefAlt(private val receiver: PdfViewerFragment) :
    (PdfSearchDataItem) -> Unit {
    override fun invoke(p1: PdfSearchDataItem) = receiver.onSearchItemClick(p1)
}
