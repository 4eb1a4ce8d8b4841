/*
 * Runs the search presenters against RecordingView proxies in place of real screens and checks
 * which view methods they called, with which arguments. results() puts the query into the
 * view-data repository and attaches a SearchPresenter2 for one tab. It then waits for either of
 * two answers: appended publications or the shown query text. The last test instead launches the
 * app and reads the texts on screen.
 */
package screens

import app.search.SearchPagesView
import app.search.SearchPresenter
import app.search.SearchPresenter2
import app.search.SearchResultItem
import app.search.SearchTabType
import app.search.SearchView
import androidx.navigation.findNavController
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.closeApp
import com.fenrivex.launchApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTestRunner

/** Search result tabs and the search input through the app's presenters, against the backend's catalogue. */
@RunWith(AppTestRunner::class)
class SearchTest {

    @Before
    fun signedIn() = signIn("search@example.com")

    private fun results(type: SearchTabType, query: String): RecordingView<SearchView> {
        AppContainer.instance.viewDataRepository.setSearchText(query)
        val recorder = RecordingView(SearchView::class.java)
        SearchPresenter2(type).attachView(recorder.view)
        // The outcome of the wait is not checked: if neither call arrives, the recorder is
        // returned anyway and the test's own assertions fail.
        Screens.runUntil { recorder.args("appendPublications").isNotEmpty() || recorder.args("showSearchText").isNotEmpty() }
        return recorder
    }

    /**
     * Flattens the first argument of every appendPublications call, so items appended over several
     * calls all count.
     */
    @Suppress("UNCHECKED_CAST")
    private fun RecordingView<SearchView>.items() = args("appendPublications").flatMap { it[0] as List<SearchResultItem> }.map { it.data }

    @Test
    fun titlesTabFindsPublicationsByTitle() {
        val items = results(SearchTabType.TITLES, "Orbit Weekly").items()
        assertEquals(setOf("Orbit Weekly 8/2025", "Orbit Weekly 9/2025"), items.map { it.title }.toSet())
    }

    @Test
    fun pagesTabFindsThePageHoldingAWord() {
        val items = results(SearchTabType.PAGES, "puffins").items()
        assertEquals(listOf("Northern Trails 03/2025" to 3), items.map { it.title to it.page })
    }

    @Test
    fun queryWithoutResultsShowsTheQueryAndNoItems() {
        val recorder = results(SearchTabType.TITLES, "zebra")
        assertEquals(listOf(listOf<Any?>("zebra")), recorder.args("showSearchText"))
        assertTrue(recorder.args("appendPublications").isEmpty())
    }

    @Test
    fun emptyInputAsksForNoSuggestions() {
        val recorder = RecordingView(SearchPagesView::class.java)
        val presenter = SearchPresenter()
        presenter.attachView(recorder.view)
        presenter.onQueryChanged("")
        // The condition never holds, so the call runs to its limit and leaves time for any later
        // call to the view before the recorder is checked.
        Screens.runUntil(1_500) { false }
        assertTrue(recorder.args("showSuggestions").isEmpty())
        assertTrue(recorder.args("hideSearchHint").isNotEmpty())
    }

    @Test
    fun searchScreenShowsTheTopSearchesBeforeTyping() {
        val activity = launchApp()
        activity.findNavController(R.id.nav_host).navigate(R.id.search_nav)
        // The result is kept and asserted only after closeApp, so the app is closed even when the
        // texts never appear.
        val shown = Screens.runUntil { Screens.texts(activity).containsAll(listOf("Northern Trails", "Orbit Weekly")) }
        closeApp()
        assertTrue(shown)
    }
}
