/*
 * Checks My kiosk and the library lists for followed titles, favourites, hidden titles and
 * bookmarks. Each test writes the library state straight into the backend profile, then reads it
 * back through the screen or a list presenter with a recording view. Removing and restoring items
 * are also checked against that profile.
 */
package screens

import app.library.LibraryItem
import app.library.list.LibrariesView
import app.library.list.LibraryListPresenter
import com.fenrivex.R
import com.fenrivex.closeApp
import com.fenrivex.launchApp
import com.fenrivex.model.common.data.LibraryType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTestRunner

/** My kiosk and its library lists (followed titles, favourites, bookmarks) against the backend stand-in. */
@RunWith(AppTestRunner::class)
class LibraryScreensTest {

    private val store = AppTestRunner.backend.store

    @After
    fun close() = closeApp()

    private fun profile(email: String) = store.account(email)!!.profile(null)!!

    /**
     * Attaches the view and calls onStart. It then waits until the libraries have been shown and
     * the last progress call hid the indicator. The wait's result is ignored; callers check the
     * content.
     */
    private fun open(type: LibraryType): Pair<LibraryListPresenter, RecordingView<LibrariesView>> {
        val recorder = RecordingView(LibrariesView::class.java)
        val presenter = LibraryListPresenter(type)
        presenter.attachView(recorder.view)
        presenter.onStart()
        Screens.runUntil { recorder.args("showLibraries").isNotEmpty() && recorder.args("setProgressVisible").lastOrNull() == listOf(false) }
        return presenter to recorder
    }

    @Suppress("UNCHECKED_CAST")
    private fun RecordingView<LibrariesView>.shown() = args("showLibraries").last()[1] as List<LibraryItem>

    @Test
    fun myKioskShowsTheFollowedTitles() {
        val email = "kiosk-follows@example.com"
        signIn(email)
        // Only groups 101 and 201 are followed, so the third title in the catalogue must not
        // appear.
        profile(email).follows += listOf(101L, 201L)
        val activity = launchApp()
        Screens.host(activity).navController.navigate(R.id.myKiosksFragment)
        assertTrue(Screens.runUntil { "Northern Trails" in Screens.texts(activity) })
        assertTrue(Screens.texts(activity).containsAll(listOf("2", "Harbour Courier")))
        assertTrue("Orbit Weekly" !in Screens.texts(activity))
    }

    @Test
    fun eachLibraryListShowsItsOwnItems() {
        val email = "kiosk-lists@example.com"
        signIn(email)
        profile(email).follows += 101L
        // Favourites hold an issue hash, while follows and hidden hold group ids.
        profile(email).favorites += store.catalogue.group(102)!!.issues.first().hash
        profile(email).hidden += 103L
        val shown = listOf(LibraryType.FOLLOWS, LibraryType.FAVORITES, LibraryType.HIDDEN_TITLES).map { type ->
            open(type).second.shown().map { it.library.title }
        }
        assertEquals(listOf(listOf("Northern Trails"), listOf("Orbit Weekly 9/2025"), listOf("Crumb & Crust")), shown)
    }

    @Test
    fun bookmarksArePagedByTheServersNextLink() {
        val email = "kiosk-bookmarks@example.com"
        signIn(email)
        // 6 issues with 4 pages each make 24 bookmarks: the first page holds 20, and the next page
        // holds the remaining 4 and ends the list.
        store.catalogue.issues.take(6).forEach { profile(email).bookmarks[it.hash] = java.util.TreeSet(listOf(1, 2, 3, 4)) }
        val (presenter, recorder) = open(LibraryType.BOOKMARKS)
        assertEquals(20, recorder.shown().size)
        assertEquals(listOf(false), recorder.args("setEndOfList").last())

        presenter.loadNextPage()
        assertTrue(Screens.runUntil { recorder.args("replaceLibraries").isNotEmpty() })
        assertEquals(4, (recorder.args("replaceLibraries").last()[0] as List<*>).size)
        assertEquals(listOf(true), recorder.args("setEndOfList").last())
    }

    @Test
    fun removingAndRestoringLibraryItemsReachTheBackend() {
        val email = "kiosk-remove@example.com"
        signIn(email)
        val orbit = store.catalogue.group(102)!!.issues.first()
        profile(email).follows += 102L
        profile(email).favorites += orbit.hash

        val (follows, followed) = open(LibraryType.FOLLOWS)
        val title = followed.shown().single()
        // Removing the only item, at index 0, clears the follow on the backend; restoring it at
        // the same index adds group 102 back.
        follows.removeLibraryItemAt(0, title)
        assertTrue(Screens.runUntil { followed.args("removeLibrary").isNotEmpty() })
        assertTrue(profile(email).follows.isEmpty())
        follows.restoreLibraryItemAt(0, title)
        assertTrue(Screens.runUntil { followed.args("updateLibrary").isNotEmpty() })
        assertEquals(listOf(102L), profile(email).follows.toList())

        // Opened as a second presenter and recorder after the follows checks.
        val (favorites, favorited) = open(LibraryType.FAVORITES)
        favorites.removeLibraryItemAt(0, favorited.shown().single())
        assertTrue(Screens.runUntil { favorited.args("removeLibrary").isNotEmpty() })
        assertTrue(profile(email).favorites.isEmpty())
    }
}
