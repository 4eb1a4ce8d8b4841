package app.pdf.fragment

import pdf.search.SearchResultItem

/**
 * Passes the clicked search result item straight to the fragment.
 */
internal class SearchItemClickRef(private val receiver: PdfViewerFragment) :
    (SearchResultItem) -> Unit {
    override fun invoke(p1: SearchResultItem) = receiver.onSearchItemClick(p1)
}
