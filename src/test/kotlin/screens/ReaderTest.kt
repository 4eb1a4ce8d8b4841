package screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.model.LastPageItem
import app.pdf.fragment.PdfConfig
import app.pdf.fragment.PdfViewerFragment
import app.pdf.fragment.toBundle
import app.pdf.fragment.toPdfConfig
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.closeApp
import com.fenrivex.launchApp
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.presentation.downloads.DownloadsFragment
import com.fenrivex.presentation.downloads.ProfileDownloadsFragment
import com.fenrivex.presentation.pdfplayer.pdfium.PdfiumPlayerFragment
import com.github.barteksc.pdfviewer.PDFView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTestRunner
import kotlin.math.abs
import com.github.barteksc.pdfviewer.R as PdfR

/** The pdfium reader in the running app, opened on a downloaded issue from the downloads screen. */
@RunWith(AppTestRunner::class)
class ReaderTest {

    private val app get() = AppContainer.instance
    private val backend get() = AppTestRunner.backend

    @After
    fun close() = closeApp()

    /** The reader as the user sees it: the activity, the viewer fragment and its document view. */
    private class Reader(val activity: FragmentActivity, val document: MagazineDocument, val viewer: PdfViewerFragment) {
        val pdfView: PDFView get() = viewer.requireView().findViewById(PdfR.id.pdfView)
        val child: Fragment? get() = viewer.childFragmentManager.findFragmentById(PdfR.id.child_container)
    }


    private fun find(root: View, match: (View) -> Boolean): View? = when {
        match(root) && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), match) }
        else -> null
    }

    /** Taps the view showing [text] under [root] (its nearest clickable parent). */
    private fun tapIn(root: View, text: String) {
        var view: View? = null
        assertTrue("no \"$text\" shown", Screens.runUntil { view = find(root) { it is TextView && it.text.toString() == text }; view != null })
        while (!view!!.isClickable) view = view!!.parent as View
        view!!.performClick()
    }

    /** The root views of every window shown (the activity's and the popups'). */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).toList()
    }

    /** Taps the view [id] in whichever window shows it (a popup's entry, for example). */
    private fun tapInWindows(id: Int) {
        var view: View? = null
        assertTrue("no view ${id.toString(16)} shown", Screens.runUntil { view = windows().firstNotNullOfOrNull { find(it) { v -> v.id == id } }; view != null })
        view!!.performClick()
        Screens.runUntil(300) { false }
    }

    /** Opens an entry of the reader's actions card, as a phone user does through the overflow button. */
    private fun openAction(reader: Reader, id: Int) {
        reader.viewer.requireView().findViewById<View>(PdfR.id.settingsActionsOverflowView).performClick()
        tapInWindows(id)
    }

    /** Drags the page up by [distance] pixels and holds it there before letting go (no fling), as a finger does. */
    private fun drag(view: View, distance: Float) {
        val x = view.width / 2f
        val y = view.height * 0.7f
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, at: Long, atY: Float) = MotionEvent.obtain(down, down + at, action, x, atY, 0).also { view.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, 0, y)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, it * 30L, y - distance * it / 10) }
        (1..5).forEach { send(MotionEvent.ACTION_MOVE, 300L + it * 100, y - distance) }
        send(MotionEvent.ACTION_UP, 900, y - distance)
        Screens.runUntil(500) { false }
    }

    /** Signs in, downloads [title] as the magazine screen does and opens it from the downloads screen. */
    private fun openReader(email: String, title: String = "Northern Trails 02/2025"): Reader {
        signIn(email)
        val document = servedIssue(title)
        downloadIssue(document)
        val activity = launchApp()
        activity.findViewById<View>(R.id.downloadFragment).performClick()
        // the group's row on the profile downloads screen opens its downloads, as showGroupDownloads does
        assertTrue(Screens.runUntil { Screens.current(activity) is ProfileDownloadsFragment })
        Screens.host(activity).navController.navigate(R.id.action_profileDownloadsFragment_to_downloadsFragment,
            DownloadsFragment.newArguments(document.group.name, app.userRepository.currentProfile.id, document.group.id))
        return openFromDownloads(activity, document)
    }

    /** Taps the issue on the downloads screen; waits until the reader shows its document. */
    private fun openFromDownloads(activity: FragmentActivity, document: MagazineDocument): Reader {
        assertTrue(Screens.runUntil { Screens.current(activity) is DownloadsFragment })
        tapIn(Screens.current(activity)!!.requireView(), document.title)
        assertTrue(Screens.runUntil { Screens.current(activity) is PdfiumPlayerFragment })
        assertEquals(R.id.pdfViewerFragment, Screens.destination(activity)?.id)
        val player = Screens.current(activity) as PdfiumPlayerFragment
        var viewer: PdfViewerFragment? = null
        assertTrue(Screens.runUntil {
            viewer = player.childFragmentManager.findFragmentById(R.id.fragmentContainer) as? PdfViewerFragment
            viewer?.view?.findViewById<PDFView>(PdfR.id.pdfView)?.pageCount ?: 0 > 0
        })
        Screens.runUntil(500) { false }
        return Reader(activity, document, viewer!!)
    }

    @Test
    fun readerOpensTheDownloadedIssueAndTurnsPages() {
        val reader = openReader("reader-open@example.com")
        // the issue's pages and, after them, the page offering more issues
        assertEquals(reader.document.pages + 1, reader.pdfView.pageCount)
        assertEquals(1, reader.viewer.currentPageNumber)
        // the scroll handle's seek bar spans the pages and its label shows the page
        val handle = reader.pdfView.findViewById<SeekBar>(R.id.vertical_seek_bar)
        assertEquals(reader.document.pages, handle.max)
        drag(reader.pdfView, reader.pdfView.height * 0.6f)
        assertEquals(2, reader.viewer.currentPageNumber)
        assertEquals(1, handle.progress)
        assertEquals("2", reader.pdfView.findViewById<TextView>(R.id.page_num).text.toString())
    }

    @Test
    fun moreIssuesPageShowsTheItemsItIsGivenLast() {
        val reader = openReader("reader-more@example.com")
        reader.viewer.setPageItems(listOf(LastPageItem("a", "First Weekly", 300, 400, "", "g"), LastPageItem("b", "Second Daily", 300, 400, "", "g")))
        Screens.runUntil(500) { false }
        reader.viewer.setPageItems(listOf(LastPageItem("c", "Third Monthly", 300, 400, "", "g"), LastPageItem("d", "Fourth Weekly", 300, 400, "", "g")))
        Screens.runUntil(500) { false }
        val pages = reader.pdfView.findViewById<ViewPager2>(PdfR.id.more_issues_pager).getChildAt(0) as RecyclerView
        val names = (0 until pages.childCount).map { pages.getChildAt(it).findViewById<TextView>(PdfR.id.more_issue_name).text.toString() }
        assertTrue(names.toString(), "Third Monthly" in names && "First Weekly" !in names)
    }

    @Test
    fun pageViewsReachTheBackend() {
        val reader = openReader("reader-analytics@example.com")
        val profileId = app.userRepository.currentProfile.id
        // this profile's events (the backend keeps every test's)
        fun sent(type: String) = received(type).filter { it["profile_id"]?.asLong == profileId }
        drag(reader.pdfView, reader.pdfView.height * 0.6f)
        assertTrue(Screens.runUntil { sent("document_page_change").isNotEmpty() })
        reader.activity.onBackPressedDispatcher.onBackPressed()
        // each event goes out on its own request, so they may arrive in any order
        assertTrue(Screens.runUntil { sent("document_close").isNotEmpty() && sent("document_page_view").size == 2 })
        assertEquals(listOf(reader.document.id), sent("document_open").map { it["document_hash"].asString })
        assertEquals(listOf(2), sent("document_page_change").map { it["page"].asInt })
        // the time spent on page 1 is reported when page 2 is reached, page 2's when the reader closes
        assertEquals(listOf(1, 2), sent("document_page_view").map { it["page"].asInt }.sorted())
        assertTrue(sent("document_page_view").all { it["document_hash"].asString == reader.document.id })
    }

    @Test
    fun thumbnailsShowThePagesAndOpenOne() {
        val reader = openReader("reader-thumbnails@example.com")
        openAction(reader, PdfR.id.pdf_action_thumbnails)
        assertTrue(Screens.runUntil { reader.child?.javaClass?.simpleName == "ThumbnailsFragment" })
        val grid = reader.child!!.requireView().findViewById<RecyclerView>(PdfR.id.recyclerView)
        assertTrue(Screens.runUntil { grid.adapter?.itemCount == reader.pdfView.pageCount })
        // the page images came with the download
        assertTrue((0 until reader.document.pages).all { reader.pdfView.thumbnailsProvider!!.getPagePath(it) != null })
        tapIn(reader.child!!.requireView(), "2")
        assertTrue(Screens.runUntil { reader.child == null })
        assertEquals(2, reader.viewer.currentPageNumber)
    }

    @Test
    fun bookmarksItemAndTitleReadBookmarks() {
        val reader = openReader("reader-labels@example.com")
        reader.viewer.requireView().findViewById<View>(PdfR.id.settingsActionsOverflowView).performClick()
        val item = { windows().firstNotNullOfOrNull { find(it) { v -> v.id == PdfR.id.pdf_action_bookmarks_title } } as TextView? }
        assertTrue(Screens.runUntil { item() != null })
        assertEquals("Bookmarks", item()!!.text.toString())
        tapInWindows(PdfR.id.pdf_action_bookmarks)
        assertTrue(Screens.runUntil { reader.child is bookmarks.ui.BookmarksFragment })
        assertEquals("Bookmarks", reader.viewer.requireView().findViewById<androidx.appcompat.widget.Toolbar>(PdfR.id.toolBar).title)
    }

    @Test
    fun bookmarkIsAddedAndOpened() {
        val reader = openReader("reader-bookmarks@example.com")
        drag(reader.pdfView, reader.pdfView.height * 0.6f)
        openAction(reader, PdfR.id.pdf_action_bookmarks)
        assertTrue(Screens.runUntil { reader.child is bookmarks.ui.BookmarksFragment })
        val list = reader.child!!.requireView()
        list.findViewById<View>(PdfR.id.addBookmarkButton).performClick()
        val profile = backend.store.account("reader-bookmarks@example.com")!!.profile(app.userRepository.currentProfile.id)!!
        assertTrue(Screens.runUntil { profile.bookmarks[reader.document.id]?.toList() == listOf(2) })
        // back on page 1, the bookmark in the list opens page 2
        reader.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(Screens.runUntil { reader.child == null })
        reader.viewer.goToPage(1)
        openAction(reader, PdfR.id.pdf_action_bookmarks)
        assertTrue(Screens.runUntil { reader.child is bookmarks.ui.BookmarksFragment })
        tapIn(reader.child!!.requireView(), "Page 2")
        assertTrue(Screens.runUntil { reader.child == null })
        assertEquals(2, reader.viewer.currentPageNumber)
    }

    /** The text views shown under [root], in order. */
    private fun shown(root: View): List<TextView> = mutableListOf<TextView>().also { out ->
        fun walk(v: View) { if (!v.isShown) return; if (v is TextView && v.text.isNotBlank()) out += v; if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
        walk(root)
    }

    @Test
    fun searchFindsTheWordAndHighlightsIt() {
        val reader = openReader("reader-search@example.com", "Northern Trails 03/2025")
        reader.viewer.requireView().findViewById<View>(PdfR.id.searchItemView).performClick()
        assertTrue(Screens.runUntil { reader.child is pdf.search.SearchFragment2 })
        reader.viewer.requireView().findViewById<android.widget.EditText>(PdfR.id.search_input).setText("island")
        val results = reader.child!!.requireView().findViewById<RecyclerView>(PdfR.id.searchRecyclerView)
        // each hit is marked in its snippet; the second hit on page 2 is further into the same text
        var second: TextView? = null
        assertTrue(Screens.runUntil {
            results.scrollToPosition(results.adapter!!.itemCount - 1)
            second = shown(results).firstOrNull { it.text.contains("Stockholm") && it.text is android.text.Spanned &&
                (it.text as android.text.Spanned).run { getSpans(0, length, android.text.style.BackgroundColorSpan::class.java).any { span -> getSpanStart(span) == indexOf("islands") } } }
            second != null
        })
        var row: View = second!!
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        assertTrue(Screens.runUntil { reader.child == null })
        assertEquals(2, reader.viewer.currentPageNumber)
        // on the page both hits are highlighted, the chosen one (right of the first on its line) as selected
        val selected = Color.argb(120, 255, 140, 0)
        val drawn = mutableListOf<Pair<RectF, Int>>()
        assertTrue(Screens.runUntil {
            drawn.clear()
            reader.pdfView.draw(object : Canvas() {
                override fun drawRect(rect: RectF, paint: Paint) { drawn += RectF(rect) to paint.color }
            })
            drawn.any { it.second == selected }
        })
        val chosen = drawn.filter { it.second == selected }.map { it.first }
        val first = drawn.filter { it.second == Color.argb(90, 255, 213, 0) && it.first.top == chosen.first().top }.map { it.first }
        assertTrue(first.isNotEmpty() && chosen.minOf { it.left } > first.maxOf { it.right })
        // page-by-page mode lays the pages out again with their own spacing; the chosen hit stays on its word
        val before = placeOnPage(reader.pdfView, selected)
        openAction(reader, PdfR.id.pdf_action_settings)
        tapInWindows(PdfR.id.scroll_mode_swipe)
        assertTrue(reader.pdfView.isPageSnap())
        val after = placeOnPage(reader.pdfView, selected)
        assertTrue("$before -> $after", abs(before.x - after.x) < 0.001f && abs(before.y - after.y) < 0.001f)
    }

    /** Where the highlight drawn in [color] sits on the page drawn under it, as fractions of that page's width and height. */
    private fun placeOnPage(view: PDFView, color: Int): PointF {
        val pages = mutableListOf<RectF>()
        val marks = mutableListOf<RectF>()
        assertTrue(Screens.runUntil {
            pages.clear()
            marks.clear()
            view.draw(object : Canvas() {
                override fun drawRect(rect: RectF, paint: Paint) { if (paint.color == color) marks += RectF(rect) else if (paint.color == Color.WHITE) pages += RectF(rect) }
                override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) { pages += RectF(dst) }
            })
            marks.isNotEmpty()
        })
        val mark = marks.first()
        val page = pages.firstOrNull { it.contains(mark.centerX(), mark.centerY()) } ?: return PointF(-1f, -1f)
        return PointF((mark.centerX() - page.left) / page.width(), (mark.centerY() - page.top) / page.height())
    }

    @Test
    fun closingTheReaderEndsItsThreads() {
        val first = openReader("reader-threads@example.com")
        first.activity.onBackPressedDispatcher.onBackPressed()
        // the screens' shared pools run by now; opening the issue again starts the reader's own threads, its page renderer among them
        val before = Thread.getAllStackTraces().keys
        val reader = openFromDownloads(first.activity, first.document)
        val started = { Thread.getAllStackTraces().keys.filter { it !in before && it.isAlive && (it.name == "PDF renderer" || it.name.startsWith("pool-")) }.map { it.name } }
        assertTrue(started().toString(), "PDF renderer" in started())
        reader.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(Screens.runUntil { Screens.current(reader.activity) is DownloadsFragment })
        Screens.runUntil(3000) { started().isEmpty() }
        assertTrue(started().toString(), started().isEmpty())
    }

    /**
     * The pdfium player opens its viewer with the extracted-text action off; the viewer offers it when
     * its config asks, so this test hands the player's viewer the same config with the action on.
     */
    @Test
    fun extractedTextShowsThePagesText() {
        val opened = openReader("reader-text@example.com")
        val c = opened.viewer.requireArguments().toPdfConfig()
        val viewer = PdfViewerFragment().apply {
            arguments = PdfConfig(c.title, c.source, c.pageIndex, c.initialSearchTerm, c.pageScrollMode, c.pageScrollDirection, c.styleConfig,
                c.coverWidth, c.coverHeight, c.lastPageFeature, c.embeddedPdfLinksFeature, c.mediaElementsFeature, extractTextFeature = true,
                bookmarksFeature = c.bookmarksFeature, overviewFeature = c.overviewFeature, searchFeature = c.searchFeature, settingsFeature = c.settingsFeature,
                thumbnailBarFeature = c.thumbnailBarFeature, showMenuBrieflyFeature = c.showMenuBrieflyFeature,
                showMenuBackButtonFeature = c.showMenuBackButtonFeature, customBackButtonIcon = c.customBackButtonIcon).toBundle()
        }
        opened.viewer.parentFragmentManager.beginTransaction().replace(R.id.fragmentContainer, viewer).commit()
        assertTrue(Screens.runUntil { viewer.view?.findViewById<PDFView>(PdfR.id.pdfView)?.pageCount ?: 0 > 0 })
        val reader = Reader(opened.activity, opened.document, viewer)
        openAction(reader, PdfR.id.pdf_action_extract_text)
        assertTrue(Screens.runUntil { reader.child?.javaClass?.simpleName == "ExtractedTextFragment" })
        val pager = reader.child!!.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(PdfR.id.viewPager)
        val pages = backend.store.catalogue.issues.first { it.title == reader.document.title }.pages
        assertTrue(Screens.runUntil { find(pager) { it is TextView && it.text.toString() == pages[0] } != null })
        // turning the text's page turns the document's
        pager.currentItem = 1
        assertTrue(Screens.runUntil { find(pager) { it is TextView && it.text.toString() == pages[1] } != null })
        assertEquals(2, reader.viewer.currentPageNumber)
    }

    /**
     * On a landscape screen, horizontal paging shows two pages side by side: the cover alone, then
     * spreads, the issue's last page alone, and the page offering more issues alone.
     */
    @Test
    fun settingsChangeTheScrollingAndAreKept() {
        org.robolectric.RuntimeEnvironment.setQualifiers("+land")
        val reader = openReader("reader-settings@example.com")
        assertTrue(reader.pdfView.isSwipeVertical)
        assertFalse(reader.pdfView.isPageSnap())
        assertFalse(reader.pdfView.isDoublePageMode())
        openAction(reader, PdfR.id.pdf_action_settings)
        tapInWindows(PdfR.id.page_direction_horizontal)
        tapInWindows(PdfR.id.scroll_mode_swipe)
        assertFalse(reader.pdfView.isSwipeVertical)
        assertTrue(reader.pdfView.isPageSnap())
        assertEquals(listOf(listOf(0), listOf(1, 2), listOf(1, 2), listOf(3), listOf(4)), (0..4).map { reader.pdfView.getPagesOf(it)!!.toList() })
        // the reader opened again keeps them
        reader.activity.onBackPressedDispatcher.onBackPressed()
        val again = openFromDownloads(reader.activity, reader.document)
        assertFalse(again.pdfView.isSwipeVertical)
        assertTrue(again.pdfView.isPageSnap())
        assertEquals(listOf(1, 2), again.pdfView.getPagesOf(2)!!.toList())
    }
}
