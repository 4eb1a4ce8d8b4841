/*
 * Wraps the fragment's onExtractedPageChange as an (Int) -> Unit and passes each value through
 * unchanged.
 */
package app.pdf.fragment

internal class ExtractedPageChangeRef(private val receiver: PdfViewerFragment) :
    (Int) -> Unit {
    override fun invoke(p1: Int) = receiver.onExtractedPageChange(p1)
}
