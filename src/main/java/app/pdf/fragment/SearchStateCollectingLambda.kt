package app.pdf.fragment

import kotlinx.coroutines.CoroutineScope

internal class SearchStateCollectingLambda(private val receiver: PdfViewerFragment) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Hands searchStateFlow a new SearchStateCollector bound to this same fragment.
        receiver.searchViewModel.searchStateFlow().collect(SearchStateCollector(receiver))
    }
}
