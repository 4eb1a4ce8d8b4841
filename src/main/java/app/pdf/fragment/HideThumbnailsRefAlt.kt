/*
 * Works the same as HideThumbnailsRef: each call runs the fragment's hideThumbnailsOverview.
 */
package app.pdf.fragment

internal class HideThumbnailsRefAlt(private val receiver: PdfViewerFragment) :
    () -> Unit {
    override fun invoke() = receiver.hideThumbnailsOverview()
}
