/*
 * Adapts the fragment's onThumbnailItemClick into an (Int) -> Unit and passes the value through
 * unchanged.
 */
package app.pdf.fragment

internal class ThumbnailItemClickRef(private val receiver: PdfViewerFragment) :
    (Int) -> Unit {
    override fun invoke(p1: Int) = receiver.onThumbnailItemClick(p1)
}
