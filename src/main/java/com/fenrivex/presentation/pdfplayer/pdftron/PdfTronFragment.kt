/*
 * Its setters must be called before the view is created, because onCreateView reads the first tab,
 * the PDFViewCtrl and the listeners. It builds the layout in code, with a toolbar above a new
 * content frame, and places the tab's fragment in the frame with a child transaction. Only a
 * UserBookmarksFragment gets the tab's bundle, the view control and the click wiring; a tab of any
 * other class is shown as it is.
 */
package com.fenrivex.presentation.pdfplayer.pdftron

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.pdftron.pdf.PDFViewCtrl
import com.pdftron.pdf.controls.BookmarksTabLayout
import com.pdftron.pdf.controls.UserBookmarksFragment
import com.pdftron.pdf.utils.DialogFragmentTab

/**
 * The PDFTron player's bookmarks dialog: a toolbar with the tab's title and a close button over the
 * fragment of its first tab. A bookmark picked there goes to the tabs listener, then to the dialog
 * listener as an item click; the close button reports to the dialog listener.
 */
class PdfTronFragment : DialogFragment() {

    /**
     * The dialog always passes 0 to both callbacks.
     */
    interface PdfTronFragmentListener {
        fun onCloseClicked(position: Int)

        fun onItemClicked(position: Int)
    }

    private var pdfViewCtrl: PDFViewCtrl? = null
    /**
     * Only the first tab is used. An empty list gives a toolbar with no title and no content
     * fragment.
     */
    private var tabs: ArrayList<DialogFragmentTab> = arrayListOf()
    private var dialogListener: PdfTronFragmentListener? = null
    private var tabsListener: BookmarksTabLayout.BookmarksTabsListener? = null

    fun setPdfViewCtrl(pdfViewCtrl: PDFViewCtrl) {
        this.pdfViewCtrl = pdfViewCtrl
    }

    fun setDialogFragmentTabs(tabs: ArrayList<DialogFragmentTab>) {
        this.tabs = tabs
    }

    fun setBookmarksDialogListener(listener: PdfTronFragmentListener?) {
        dialogListener = listener
    }

    fun setBookmarksTabsListener(listener: BookmarksTabLayout.BookmarksTabsListener?) {
        tabsListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val tab = tabs.firstOrNull()
        val root = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val toolbar = Toolbar(requireContext()).apply {
            title = tab?.toolbarTitle
            setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_clear_material)
            // The listener is read when the button is clicked, so one set after the view is
            // created is still reached.
            setNavigationOnClickListener { dialogListener?.onCloseClicked(0) }
        }
        root.addView(toolbar)
        // A generated id gives the child transaction a container that no other view in the
        // hierarchy uses.
        val content = FrameLayout(requireContext()).apply { id = View.generateViewId() }
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Built by the child manager's fragment factory from the tab's class name, so that class
        // needs a constructor the factory can call.
        val tabFragment = tab?.let { childFragmentManager.fragmentFactory.instantiate(requireContext().classLoader, it._class.name) }
        if (tabFragment is UserBookmarksFragment) {
            tabFragment.arguments = tab?.bundle
            pdfViewCtrl?.let { tabFragment.setPdfViewCtrl(it) }
            // The page jump goes to the tabs listener before the dialog listener hears of the
            // click, so a dialog listener that closes the dialog acts after the jump.
            tabFragment.setUserBookmarkListener { pageNum ->
                tabsListener?.onUserBookmarkClicked(pageNum)
                dialogListener?.onItemClicked(0)
            }
        }
        if (tabFragment != null) {
            // Added under the tab's tag, by which the child manager can find it again.
            childFragmentManager.beginTransaction().replace(content.id, tabFragment, tab?.tabTag).commit()
        }
        return root
    }

    companion object {
        fun newInstance(): PdfTronFragment = PdfTronFragment()
    }
}
