/*
 * Adapts the fragment's onBookmarkSelected into an (Int) -> Unit callback and passes the index
 * through unchanged.
 */
package app.pdf.fragment

internal class BookmarkSelectedRef(private val receiver: PdfViewerFragment) :
    (Int) -> Unit {
    override fun invoke(p1: Int) = receiver.onBookmarkSelected(p1)
}
