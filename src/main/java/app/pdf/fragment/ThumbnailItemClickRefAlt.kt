/*
 * Works the same as ThumbnailItemClickRef: each Int goes straight to the fragment's
 * onThumbnailItemClick.
 */
package app.pdf.fragment

internal class ThumbnailItemClickRefAlt(private val receiver: PdfViewerFragment) :
    (Int) -> Unit {
    override fun invoke(p1: Int) = receiver.onThumbnailItemClick(p1)
}
