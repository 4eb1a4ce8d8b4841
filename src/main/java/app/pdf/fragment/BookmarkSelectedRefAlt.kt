/*
 * Works the same as BookmarkSelectedRef: each Int goes straight to the fragment's
 * onBookmarkSelected.
 */
package app.pdf.fragment

internal class BookmarkSelectedRefAlt(private val receiver: PdfViewerFragment) :
    (Int) -> Unit {
    override fun invoke(p1: Int) = receiver.onBookmarkSelected(p1)
}
