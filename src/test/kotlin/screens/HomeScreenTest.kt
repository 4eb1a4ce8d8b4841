/*
 * Checks the signed-in home screen through the launched app. Helpers search the view tree and skip
 * hidden subtrees: one finds the visible home lists that hold items, and another finds the first
 * clickable cover in a carousel nested in such a list. The tests use these to wait for content,
 * then open downloads from the bottom bar, and open an issue and come back.
 */
package screens

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenrivex.R
import com.fenrivex.closeApp
import com.fenrivex.launchApp
import com.fenrivex.presentation.downloads.ProfileDownloadsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTestRunner

/** The home screen of a signed-in user: its bottom tab bar and its lists after coming back to it. */
@RunWith(AppTestRunner::class)
class HomeScreenTest {

    @After
    fun close() = closeApp()

    /**
     * Depth-first search. A matching list is returned without searching inside it, and a list with
     * no adapter or no items does not match.
     */
    private fun shownLists(root: View): List<RecyclerView> = when {
        !root.isShown -> emptyList()
        root is RecyclerView && root.id == R.id.swipeListRecyclerView && (root.adapter?.itemCount ?: 0) > 0 -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { shownLists(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** The first cover shown in a carousel of home's lists: the clickable view of a nested list's first item. */
    private fun cover(root: View): View? = shownLists(root).firstNotNullOfOrNull { list ->
        fun carousel(view: View): RecyclerView? = when {
            // The outer list itself is excluded, so only a nested carousel whose first item is
            // already bound matches.
            view is RecyclerView && view !== list && view.findViewHolderForAdapterPosition(0) != null -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { carousel(view.getChildAt(it)) }
            else -> null
        }
        fun clickable(view: View): View? = when {
            view.hasOnClickListeners() && view.isShown -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { clickable(view.getChildAt(it)) }
            else -> null
        }
        // Returns the first visible view with a click listener inside that item, or null if any
        // step is missing.
        carousel(list)?.findViewHolderForAdapterPosition(0)?.itemView?.let { clickable(it) }
    }

    @Test
    fun bottomBarShowsOnHomeAndOpensDownloads() {
        signIn("home-bar@example.com")
        val activity = launchApp()
        assertEquals(R.id.homeFragment, Screens.destination(activity)?.id)
        val bar = activity.findViewById<View>(R.id.appBottomNavigationView)
        // Waits for the lists first, so the bar is checked once home has loaded.
        assertTrue(Screens.runUntil { shownLists(activity.window.decorView).isNotEmpty() })
        assertTrue(bar.isShown)
        // The bottom bar's item carries the downloads destination's id.
        activity.findViewById<View>(R.id.downloadFragment).performClick()
        assertTrue(Screens.runUntil { Screens.current(activity) is ProfileDownloadsFragment })
    }

    @Test
    fun homeShowsItsListsAgainAfterComingBackFromAnIssue() {
        signIn("home-back@example.com")
        val activity = launchApp()
        assertTrue(Screens.runUntil { cover(activity.window.decorView) != null })
        cover(activity.window.decorView)!!.performClick()
        assertTrue(Screens.runUntil { Screens.destination(activity)?.id == R.id.magazineFragment })

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(Screens.runUntil { Screens.destination(activity)?.id == R.id.homeFragment })
        // The lists must show again after coming back, not just the home destination.
        assertTrue(Screens.runUntil { cover(activity.window.decorView) != null })
        assertTrue(Screens.texts(activity).contains("Latest issues"))
    }
}
