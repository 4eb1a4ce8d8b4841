package app.pdf.fragment

import com.github.barteksc.pdfviewer.R
import android.view.View

class LayoutChangeListener(
    private val selectC: Boolean,
    private val fragment: PdfViewerFragment,
    private val flagOne: Boolean,
    private val flagTwo: Boolean,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // The listener detaches itself first, so the update runs only on the first layout change,
        // even if updateLayout triggers another layout.
        view.removeOnLayoutChangeListener(this)
        val direction = if (selectC) R.drawable.ic_pdf_bookmark_checked else R.drawable.ic_pdf_bookmark
        fragment.pdfUi.pageLayout.updateLayout(flagOne, flagTwo, direction)
    }
}
