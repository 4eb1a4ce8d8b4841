package app.pdf.fragment

import pdf.search.SearchResultItem

/**
 * Behaves exactly like SearchItemClickRef and passes the clicked item to the fragment.
 */
internal class SearchItemClickRefAlt(private val receiver: PdfViewerFragment) :
    (SearchResultItem) -> Unit {
    override fun invoke(p1: SearchResultItem) = receiver.onSearchItemClick(p1)
}
