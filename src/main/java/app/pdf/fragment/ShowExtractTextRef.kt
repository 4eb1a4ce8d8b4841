/*
 * A no-argument callback that calls showExtractText on the PdfViewerFragment it holds.
 */
package app.pdf.fragment

internal class ShowExtractTextRef(private val receiver: PdfViewerFragment) :
    () -> Unit {
    override fun invoke() = receiver.showExtractText()
}
