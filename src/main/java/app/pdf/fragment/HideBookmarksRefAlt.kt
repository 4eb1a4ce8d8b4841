/*
 * Works the same as HideBookmarksRef: each call runs the fragment's hideBookmarksOverview.
 */
package app.pdf.fragment

internal class HideBookmarksRefAlt(private val receiver: PdfViewerFragment) :
    () -> Unit {
    override fun invoke() = receiver.hideBookmarksOverview()
}
