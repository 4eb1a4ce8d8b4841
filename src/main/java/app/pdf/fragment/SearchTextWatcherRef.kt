/*
 * A text-change callback that passes the query and its start, before and count values straight to
 * the fragment's onSearchTextChanged.
 */
package app.pdf.fragment

internal class SearchTextWatcherRef(private val receiver: PdfViewerFragment) :
    (CharSequence?, Int, Int, Int) -> Unit {
    override fun invoke(query: CharSequence?, start: Int, before: Int, count: Int) = receiver.onSearchTextChanged(query, start, before, count)
}
