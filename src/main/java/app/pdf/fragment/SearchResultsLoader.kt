package app.pdf.fragment

import b9.I_2
import pdf.search.PdfSearchDataItem

/**
 * The query is captured at construction, so each loader searches one fixed string.
 */
internal class SearchResultsLoader(private val receiver: PdfViewerFragment, private val query: String) :
    suspend (I_2) -> List<PdfSearchDataItem> {
    override suspend fun invoke(p1: I_2): List<PdfSearchDataItem> =
        receiver.pdfUi.pdfSearch.getSearchResultProvider().search(query)
}
