package screens

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.fenrivex.AppContainer
import com.fenrivex.goOnline
import com.fenrivex.news.R
import com.fenrivex.presentation.pdfplayer.pdftron.PdfTronPlayerActivity
import com.pdftron.pdf.PDFViewCtrl
import com.pdftron.pdf.controls.SearchToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import testing.AppTestRunner

/** The PDFTron player (on its PDFBox stand-in), started the way Android starts it, on a downloaded issue. */
@RunWith(AppTestRunner::class)
class PdfTronPlayerTest {

    private val app get() = AppContainer.instance
    private val backend get() = AppTestRunner.backend
    private var player: ActivityController<PdfTronPlayerActivity>? = null

    /** Leaves the player as a user does, so its listeners on the app's singletons go with it. */
    @After
    fun close() {
        player?.run { if (!get().isDestroyed) pause().stop().destroy() }
    }

    /** Flings the page from right to left, as a finger turning to the next page does. */
    private fun flingLeft(view: View) {
        val y = view.height / 2f
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, at: Long, x: Float) = MotionEvent.obtain(down, down + at, action, x, y, 0).also { view.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, 0, view.width * 0.8f)
        (1..4).forEach { send(MotionEvent.ACTION_MOVE, it * 10L, view.width * (0.8f - 0.15f * it)) }
        send(MotionEvent.ACTION_UP, 50, view.width * 0.2f)
    }

    @Test
    fun downloadedIssueOpensTurnsPagesAndIsSearched() {
        signIn("pdftron-reader@example.com")
        goOnline()
        // downloaded as the magazine screen does; nothing in the app routes to this player, so it is
        // started with the extras its companion declares
        val document = servedIssue()
        downloadIssue(document)

        val intent = Intent(RuntimeEnvironment.getApplication(), PdfTronPlayerActivity::class.java)
            .putExtra("documentId", document.id).putExtra("documentTitle", document.title)
            .putExtra("documentUrl", document.pdfUrl).putExtra("documentCover", document.cover)
            .putExtra("documentFileSize", document.fileSize.toLong())
        player = Robolectric.buildActivity(PdfTronPlayerActivity::class.java, intent).setup()
        val activity = player!!.get()
        val ctrl = activity.findViewById<PDFViewCtrl>(R.id.pdfViewCtrl)
        assertTrue(Screens.runUntil { ctrl.pageCount > 0 && ctrl.isShown })
        assertEquals(document.pages, ctrl.pageCount)
        assertEquals(1, ctrl.currentPage)
        assertEquals(document.title, activity.findViewById<Toolbar>(R.id.previewToolBar).title)
        // coming back to the player reports the open document with the current profile's id, as the pdfium player's events do
        player!!.pause().resume()
        val profileId = AppContainer.instance.userRepository.currentProfile.id
        assertTrue(Screens.runUntil { received("document_open").any { it["document_hash"]?.asString == document.id && it["profile_id"]?.asLong == profileId } })

        flingLeft(ctrl)
        assertTrue(Screens.runUntil { ctrl.currentPage == 2 })
        val indicator = activity.findViewById<TextView>(R.id.page_number_indicator_all_pages)
        assertEquals(activity.getString(R.string.page_range, 2, document.pages), indicator.text.toString())

        // the toolbar's search finds the word on page 4
        activity.findViewById<Toolbar>(R.id.previewToolBar).menu.performIdentifierAction(R.id.searchItem, 0)
        activity.findViewById<SearchToolbar>(R.id.searchToolbar).searchView.setQuery("thermos", true)
        assertTrue(Screens.runUntil { ctrl.currentPage == 4 })
    }
}
