/*
 * Updates the page layout once, on the first layout change the listener sees. It unregisters
 * itself straight away so later layout passes do not trigger it again. It then picks F_2.c when
 * selectC is true and F_2.b otherwise, and passes that value with both flags to the fragment's
 * pdfUi.pageLayout.updateLayout. The new and old bounds are ignored.
 */
package app.pdf.fragment

import android.view.View
import com.github.barteksc.pdfviewer.F_2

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
        view.removeOnLayoutChangeListener(this)
        val direction = if (selectC) F_2.c else F_2.b
        fragment.pdfUi.pageLayout.updateLayout(flagOne, flagTwo, direction)
    }
}
