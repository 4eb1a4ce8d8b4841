/*
 * Works the same as SearchBackPressedRef: each call runs the fragment's onSearchBackPressed.
 */
package app.pdf.fragment

internal class SearchBackPressedRefAlt(private val receiver: PdfViewerFragment) :
    () -> Unit {
    override fun invoke() = receiver.onSearchBackPressed()
}
