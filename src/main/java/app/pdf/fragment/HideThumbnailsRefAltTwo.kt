/*
 * A third copy of the thumbnails callback: each call runs the fragment's hideThumbnailsOverview.
 */
package app.pdf.fragment

internal class HideThumbnailsRefAltTwo(private val receiver: PdfViewerFragment) :
    () -> Unit {
    override fun invoke() = receiver.hideThumbnailsOverview()
}
