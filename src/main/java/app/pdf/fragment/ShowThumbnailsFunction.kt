/*
 * Adapts PdfViewerFragment.showThumbnailsOverview into a no-argument function value bound to one
 * receiver.
 */
package app.pdf.fragment

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ShowThumbnailsFunction(receiver: Any?) : FunctionReferenceImpl(0, receiver, PdfViewerFragment::class.java, "showThumbnailsOverview", "showThumbnailsOverview()V", 0), Function0<Unit> {

    /**
     * The cast throws ClassCastException when the bound receiver is not a PdfViewerFragment.
     */
    fun `showThumbnails`() {
        (receiver as PdfViewerFragment).showThumbnailsOverview()
    }

    override fun invoke() {
        `showThumbnails`()
    }
}
