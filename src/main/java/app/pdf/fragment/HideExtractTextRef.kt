/*
 * A no-argument callback that calls hideExtractText on the PdfViewerFragment it holds.
 */
package app.pdf.fragment

internal class HideExtractTextRef(private val receiver: PdfViewerFragment) :
    () -> Unit {
    override fun invoke() = receiver.hideExtractText()
}
