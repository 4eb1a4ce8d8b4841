/*
 * Shows a copy, share, select-all and web-search menu as a popup over the PDFView. The click
 * listeners are attached once at construction, and labels are read from pdfView.pdfViewStrings
 * only when updateMenuStrings is called. showAt dismisses the popup before showing it again, so
 * each call moves the one shared popup.
 */
package app.pdfviewer.ui

import android.view.View
import android.widget.PopupWindow
import app.pdfmenu.SelectionMenuView
import app.ui.createPopup
import app.ui.showAtCenter
import com.github.barteksc.pdfviewer.PDFView

/**
 * Handler of shown selection menu
 */
internal class DocumentSection(
    private val pdfView: PDFView,
    copyClickListener: View.OnClickListener? = null,
    shareClickListener: View.OnClickListener? = null,
    selectAllClickListener: View.OnClickListener? = null,
    webSearchClickListener: View.OnClickListener? = null,
) {

    private val menu: SelectionMenuView = SelectionMenuView(pdfView.context)
    private val popupWindow: PopupWindow = createPopup(pdfView.context, menu)

    init {
        with(popupWindow) {
            // With both flags off, the popup is not told of taps outside it and takes no focus, so
            // it never closes itself; only dismiss() hides it.
            isOutsideTouchable = false
            isFocusable = false
        }
        with(menu) {
            setOnCopyClickListener(copyClickListener)
            setOnShareClickListener(shareClickListener)
            setOnSelectAllClickListener(selectAllClickListener)
            setOnWebSearchClickListener(webSearchClickListener)
        }
    }

    fun dismiss() {
        popupWindow.dismiss()
    }

    fun showAt(x: Int, y: Int) {
        // Hiding first means a second call moves the menu to the new point instead of acting on a
        // popup that is still showing.
        dismiss()
        popupWindow.showAtCenter(pdfView, x, y)
    }

    fun updateMenuStrings() {
        menu.setLabels(
            pdfView.pdfViewStrings.selMenuCopy,
            pdfView.pdfViewStrings.selMenuShare,
            pdfView.pdfViewStrings.selMenuSelAll,
            pdfView.pdfViewStrings.selMenuWebSearch,
        )
    }

}
