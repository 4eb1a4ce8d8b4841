package app.pdf.fragment

import kotlinx.coroutines.flow.FlowCollector

internal class SearchStateCollector(private val receiver: PdfViewerFragment) :
    FlowCollector<BookmarksState> {
    /**
     * Each value received through emit is passed on to onBookmarksState.
     */
    override suspend fun emit(value: BookmarksState) = receiver.onBookmarksState(value)
}
