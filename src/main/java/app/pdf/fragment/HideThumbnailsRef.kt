/*
 * A no-argument callback that calls hideThumbnailsOverview on the PdfViewerFragment it holds.
 */
package app.pdf.fragment

internal class HideThumbnailsRef(private val receiver: PdfViewerFragment) :
    () -> Unit {
    override fun invoke() = receiver.hideThumbnailsOverview()
}
