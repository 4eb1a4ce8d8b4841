/*
 * Each time it runs, it ignores its I_2 argument and passes a new SearchStateCollector for the
 * fragment to a on searchStateFlow().
 */
package app.pdf.fragment

import b9.I_2

internal class SearchStateCollectingLambda(private val receiver: PdfViewerFragment) :
    suspend (I_2) -> Unit {
    override suspend fun invoke(p1: I_2) {
        receiver.searchViewModel.searchStateFlow().a(SearchStateCollector(receiver))
    }
}
