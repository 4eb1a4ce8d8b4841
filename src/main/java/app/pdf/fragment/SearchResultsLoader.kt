/*
 * A suspending block that searches for the query fixed when the loader was built. It ignores its
 * CoroutineScope argument and returns the list from searchResultProvider.search as it is.
 */
package app.pdf.fragment

import kotlinx.coroutines.CoroutineScope
import pdf.search.SearchResultItem

internal class SearchResultsLoader(private val receiver: PdfViewerFragment, private val query: String) :
    suspend (CoroutineScope) -> List<SearchResultItem> {
    override suspend fun invoke(p1: CoroutineScope): List<SearchResultItem> =
        receiver.searchResultProvider.search(query)
}
