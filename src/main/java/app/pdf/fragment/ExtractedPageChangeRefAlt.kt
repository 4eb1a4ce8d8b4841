/*
 * Works the same as ExtractedPageChangeRef: each Int is routed to the fragment's
 * onExtractedPageChange.
 */
package app.pdf.fragment

internal class ExtractedPageChangeRefAlt(private val receiver: PdfViewerFragment) :
    (Int) -> Unit {
    override fun invoke(p1: Int) = receiver.onExtractedPageChange(p1)
}
