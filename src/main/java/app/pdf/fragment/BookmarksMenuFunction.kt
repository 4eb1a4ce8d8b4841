/*
 * Adapts PdfViewerFragment.onBookmarksMenuClicked into a no-argument function value bound to one
 * receiver.
 */
package app.pdf.fragment

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class BookmarksMenuFunction(receiver: Any?) : FunctionReferenceImpl(0, receiver, PdfViewerFragment::class.java, "onBookmarksMenuClicked", "onBookmarksMenuClicked()V", 0), Function0<Unit> {

    /**
     * The cast throws ClassCastException when the bound receiver is not a PdfViewerFragment.
     */
    fun `clickBookmarksMenu`() {
        (receiver as PdfViewerFragment).onBookmarksMenuClicked()
    }

    override fun invoke() {
        `clickBookmarksMenu`()
    }
}
