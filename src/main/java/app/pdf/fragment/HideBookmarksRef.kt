/*
 * A no-argument callback that calls hideBookmarksOverview on the PdfViewerFragment it holds.
 */
package app.pdf.fragment

internal class HideBookmarksRef(private val receiver: PdfViewerFragment) :
    () -> Unit {
    override fun invoke() = receiver.hideBookmarksOverview()
}
