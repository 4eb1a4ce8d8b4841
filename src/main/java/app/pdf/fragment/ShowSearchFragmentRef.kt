/*
 * A no-argument callback that calls the fragment's showSearchFragment each time it runs.
 */
package app.pdf.fragment

internal class ShowSearchFragmentRef(private val receiver: PdfViewerFragment) :
    () -> Unit {
    override fun invoke() = receiver.showSearchFragment()
}
