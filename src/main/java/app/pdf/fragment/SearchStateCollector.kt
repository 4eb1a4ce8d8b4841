/*
 * Receives BookmarksState values through b and hands each one to the fragment's onBookmarksState.
 */
package app.pdf.fragment

import e9.f_2

internal class SearchStateCollector(private val receiver: PdfViewerFragment) :
    f_2<BookmarksState> {
    override suspend fun b(value: BookmarksState) = receiver.onBookmarksState(value)
}
