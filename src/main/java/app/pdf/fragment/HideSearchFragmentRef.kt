/*
 * A no-argument callback that calls the fragment's hideSearchFragment each time it runs.
 */
package app.pdf.fragment

internal class HideSearchFragmentRef(private val receiver: PdfViewerFragment) :
    () -> Unit {
    override fun invoke() = receiver.hideSearchFragment()
}
