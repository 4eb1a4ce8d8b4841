/*
 * A suspending error callback that passes each Exception to the fragment's onSearchResultsError.
 */
package app.pdf.fragment

internal class SearchErrorHandler(private val receiver: PdfViewerFragment) :
    suspend (Exception) -> Unit {
    override suspend fun invoke(p1: Exception) = receiver.onSearchResultsError(p1)
}
