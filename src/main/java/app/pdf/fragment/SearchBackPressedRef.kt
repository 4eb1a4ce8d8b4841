/*
 * A no-argument callback that calls onSearchBackPressed on the PdfViewerFragment it holds.
 */
package app.pdf.fragment

internal class SearchBackPressedRef(private val receiver: PdfViewerFragment) :
    () -> Unit {
    override fun invoke() = receiver.onSearchBackPressed()
}
