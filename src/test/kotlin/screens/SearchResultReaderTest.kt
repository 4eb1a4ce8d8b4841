package screens

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.pdf.fragment.PdfViewerFragment
import com.fenrivex.R
import com.fenrivex.closeApp
import com.fenrivex.launchApp
import com.fenrivex.presentation.pdfplayer.pdfium.PdfiumPlayerFragment
import com.fenrivex.presentation.search.SearchFragment
import com.fenrivex.presentation.search.SearchResultFragment
import com.fenrivex.presentation.search.SearchTabFragment
import com.github.barteksc.pdfviewer.PDFView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTestRunner
import com.github.barteksc.pdfviewer.R as PdfR

/** A full-text search result opened from the search screen's pages tab, as a user does. */
@RunWith(AppTestRunner::class)
class SearchResultReaderTest {

    /**
     * JUnit runs this after every test, failed or not, so the app is closed before the next test
     * launches it.
     */
    @After
    fun close() = closeApp()

    @Test
    fun pageResultOpensTheIssueAtThatPage() {
        signIn("search-reader@example.com")
        val activity = launchApp()
        // the search tab of the bottom bar
        activity.findViewById<android.view.View>(R.id.searchFragment).performClick()
        assertTrue(Screens.runUntil { Screens.current(activity) is SearchFragment })
        // the user types the word and confirms it on the keyboard
        val input = Screens.current(activity)!!.requireView().findViewById<EditText>(R.id.searchEditText)
        input.setText("puffins")
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(Screens.runUntil { Screens.current(activity) is SearchResultFragment })
        val results = Screens.current(activity) as SearchResultFragment
        // the second tab holds the page results
        results.requireView().findViewById<ViewPager>(R.id.pager).currentItem = 1
        // This is a lambda rather than a value because the pager builds its tab fragments and
        // their lists later, so each call looks them up again. It picks the tab whose
        // searchResultType argument is 1 and gives null until that tab's RecyclerView exists.
        val list = {
            results.childFragmentManager.fragments.filterIsInstance<SearchTabFragment>()
                .firstOrNull { it.requireArguments().getInt("searchResultType") == 1 }?.view?.findViewById<RecyclerView>(R.id.listRecyclerView)
        }
        assertTrue(Screens.runUntil { list()?.findViewHolderForAdapterPosition(0) != null })
        assertEquals(1, list()!!.adapter!!.itemCount)
        list()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        assertTrue(Screens.runUntil { Screens.current(activity) is PdfiumPlayerFragment })
        assertEquals(R.id.pdfViewerFragment, Screens.destination(activity)?.id)
        val player = Screens.current(activity) as PdfiumPlayerFragment
        val viewer = { player.childFragmentManager.findFragmentById(R.id.fragmentContainer) as? PdfViewerFragment }
        // The elvis operator binds before the comparison, so a viewer, view or PDFView that is not
        // there yet counts as zero pages and the wait goes on.
        assertTrue(Screens.runUntil { viewer()?.view?.findViewById<PDFView>(PdfR.id.pdfView)?.pageCount ?: 0 > 0 })
        Screens.runUntil(500) { false }
        val issue = AppTestRunner.backend.store.catalogue.issues.first { it.title == "Northern Trails 03/2025" }
        assertEquals(issue.hash, player.requireArguments().getString("documentId"))
        assertEquals(3, viewer()!!.currentPageNumber)
    }
}
