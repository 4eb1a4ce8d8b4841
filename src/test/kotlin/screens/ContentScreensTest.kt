/*
 * Checks the kiosk, title, rubric and issue detail screens against the backend's catalogue. Some
 * tests launch the app through deep links or navigation and read the texts shown. Others attach a
 * recording view to a presenter and check both its calls and the profile stored on the backend.
 * Issues are looked up by their exact catalogue title, and profiles by the test's e-mail.
 */
package screens

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dto.Section
import app.magazine.MagazineDetailPresenter
import app.magazine.MagazineView
import app.magazine.PublisherViewData
import app.magazine.repository.ContentLink
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.closeApp
import com.fenrivex.launchApp
import com.fenrivex.model.common.data.Location
import com.fenrivex.model.common.data.SearchItem
import com.fenrivex.presentation.home.HomeFragment
import com.fenrivex.presentation.magazine.MagazineFragment
import location.LocationPresenter
import location.LocationView
import magazine.list.MagazineListPresenter
import magazinelist.MagazineListView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTestRunner

/** Kiosk, title, rubric and magazine detail screens, and the searches they use, against the backend's catalogue. */
@RunWith(AppTestRunner::class)
class ContentScreensTest {

    private val backend = AppTestRunner.backend

    @After
    fun close() = closeApp()

    /**
     * The !! makes the test fail at once if the account or its profile is missing.
     */
    private fun profile(email: String) = backend.store.account(email)!!.profile(null)!!

    /**
     * single fails if no issue, or more than one, has this exact title.
     */
    private fun issue(title: String) = backend.store.catalogue.issues.single { it.title == title }

    /**
     * Opens the URL as an ACTION_VIEW intent and waits until the list has items. The wait's result
     * is ignored, so callers check the content themselves.
     */
    private fun openLink(url: String) = launchApp(Intent(Intent.ACTION_VIEW, Uri.parse(url))).also {
        Screens.runUntil { it.findViewById<RecyclerView>(R.id.refreshableListRecyclerView)?.adapter?.itemCount ?: 0 > 0 }
    }

    @Test
    fun linksToATitleAndARubricShowTheirIssues() {
        signIn("content-links@example.com")
        val title = openLink("https://www.newsapp.example/news/en/magazine/northern-trails")
        assertEquals(R.id.magazineListFragment, Screens.destination(title)?.id)
        assertTrue(Screens.texts(title).containsAll(listOf("Northern Trails", "Nordwind Verlag")))
        // The publisher's header and the title's two issues (shown as covers).
        assertEquals(3, title.findViewById<RecyclerView>(R.id.refreshableListRecyclerView).adapter!!.itemCount)
        // The app is closed before the second link, so the rubric opens in a fresh activity.
        closeApp()

        val rubric = openLink("https://www.newsapp.example/news/en/magazines/rubrics/travel-nature")
        assertTrue(Screens.texts(rubric).containsAll(listOf("Travel & Nature", "Hiking", "Islands", "Northern Trails")))
    }

    @Test
    fun magazineDetailShowsTheTitlesOtherIssuesAndMoreLikeThis() {
        signIn("content-detail@example.com")
        val recorder = RecordingView(MagazineView::class.java)
        // The presenter is given only the issue hash; the other arguments are null or false.
        MagazineDetailPresenter(issue("Harbour Courier 04.03.2025").hash, null, false, false, null).attachView(recorder.view)
        assertTrue(Screens.runUntil { recorder.args("showMoreLikeThis").isNotEmpty() })
        val publications = recorder.args("showPublications").last()[0] as PublisherViewData
        // The publisher's list holds the title's other issue (03.03) and leaves out the 04.03
        // issue being shown.
        assertEquals("Harbour Courier" to listOf("Harbour Courier 03.03.2025"), publications.name to publications.list.map { it.title })
        @Suppress("UNCHECKED_CAST")
        val similar = recorder.args("showMoreLikeThis").last()[0] as List<SearchItem>
        assertEquals(listOf("The Capital Ledger 04.03.2025"), similar.map { it.title })
    }

    @Test
    fun seeAllOnTheDetailOpensTheTitlesIssues() {
        signIn("content-see-all@example.com")
        val activity = launchApp()
        val nav = Screens.host(activity).navController
        nav.navigate(R.id.magazineFragment, MagazineFragment.newArguments(issue("Northern Trails 03/2025").hash, "Northern Trails"))
        val publications = { activity.findViewById<View>(R.id.detailSection) }
        assertTrue(Screens.runUntil { publications()?.isShown == true })
        // In the detail section, this label is the link that opens all of the title's issues.
        publications()!!.findViewById<View>(R.id.text_counter_label_one).performClick()
        assertTrue(Screens.runUntil { Screens.destination(activity)?.id == R.id.magazineListFragment })
        Screens.runUntil { activity.findViewById<RecyclerView>(R.id.refreshableListRecyclerView)?.adapter?.itemCount ?: 0 > 0 }
        assertTrue(Screens.texts(activity).containsAll(listOf("Northern Trails", "Nordwind Verlag")))
        // 3 items: the publisher's header plus the title's two issues, the same as when the title
        // is opened by link.
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.refreshableListRecyclerView).adapter!!.itemCount)
    }

    @Test
    fun followAndFavouriteFromTheDetailReachTheBackend() {
        val email = "content-follow@example.com"
        signIn(email)
        val orbit = issue("Orbit Weekly 9/2025")
        val recorder = RecordingView(MagazineView::class.java)
        val presenter = MagazineDetailPresenter(orbit.hash, null, false, false, null)
        presenter.attachView(recorder.view)
        Screens.runUntil { recorder.args("showActionMenu").isNotEmpty() }

        presenter.onFollowToggled(true)
        presenter.onFavoriteToggled(true)
        // Waits for the view calls the presenter makes after both toggles, then reads the backend
        // profile.
        assertTrue(Screens.runUntil { recorder.args("showShareMenu").isNotEmpty() && recorder.args("showRetry").isNotEmpty() })
        // 102 is the title group whose first issue is "Orbit Weekly 9/2025" (see group(102) in
        // LibraryScreensTest): following stores the group id, and favouriting stores the issue
        // hash.
        assertEquals(listOf(102L) to listOf(orbit.hash), profile(email).follows.toList() to profile(email).favorites.toList())

        presenter.onFollowToggled(false)
        presenter.onFavoriteToggled(false)
        assertTrue(Screens.runUntil { recorder.args("showPurchase").isNotEmpty() && recorder.args("showFavoriteRemoved").isNotEmpty() })
        assertTrue(profile(email).follows.isEmpty() && profile(email).favorites.isEmpty())
    }

    @Test
    fun followFromTheTitleListReachesTheBackend() {
        val email = "content-title-follow@example.com"
        signIn(email)
        val recorder = RecordingView(MagazineListView::class.java)
        val presenter = MagazineListPresenter(ContentLink.create(Section.PUBLICATION_GROUPS, 103L), null)
        presenter.attachView(recorder.view)
        Screens.runUntil { recorder.args("onPublicationGroupLoaded").isNotEmpty() }

        // onReadClicked toggles following: the first call follows group 103 and the second
        // unfollows it.
        presenter.onReadClicked()
        assertTrue(Screens.runUntil { recorder.args("showSuccessToast").isNotEmpty() })
        assertEquals(listOf(103L), profile(email).follows.toList())
        presenter.onReadClicked()
        assertTrue(Screens.runUntil { recorder.args("showUnfollowedToast").isNotEmpty() })
        assertTrue(profile(email).follows.isEmpty())
    }

    @Test
    fun readingWithoutAPlanShowsTheReadersRefusalAndKeepsRunning() {
        signIn("content-no-plan@example.com", subscribed = false)
        val activity = launchApp()
        val host = Screens.host(activity)
        host.navController.navigate(R.id.magazineFragment, MagazineFragment.newArguments(issue("Northern Trails 03/2025").hash, "Northern Trails"))
        // The lambda looks up the detail fragment's button each time it is called, so every check
        // sees the view shown at that moment.
        val read = { (host.childFragmentManager.primaryNavigationFragment as? MagazineFragment)?.view?.findViewById<View>(R.id.detailScreenActionButton) }
        // Waits until the button both shows and has a click listener, so the click below has
        // something to trigger.
        assertTrue(Screens.runUntil { read()?.isShown == true && read()!!.hasOnClickListeners() })
        assertTrue(Screens.texts(activity).any { "Northern Trails 03/2025" in it })

        read()!!.performClick()
        // the details are refused without a plan: the reader shows its loading error with a retry
        val refused = AppContainer.instance.resources.getString("pdf_player_error_file_loading")
        assertTrue(Screens.runUntil { refused in Screens.texts(activity) })
        // Going back from the refused reader returns to the detail screen, and the activity keeps
        // running.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(Screens.runUntil { Screens.destination(activity)?.id == R.id.magazineFragment })
        assertTrue(!activity.isFinishing && read()?.isShown == true)
    }

    @Test
    fun kioskTabsShowTheRubricsAndTheNewspaperCategories() {
        signIn("content-tabs@example.com")
        val activity = launchApp()
        val host = Screens.host(activity)
        val home = host.childFragmentManager.primaryNavigationFragment as HomeFragment
        // Tab index 2 is expected to show the newspaper categories and their newspapers.
        home.selectTab(2)
        assertTrue(Screens.runUntil { Screens.texts(activity).containsAll(listOf("Regional", "National", "Harbour Courier")) })

        host.navController.navigate(R.id.rubricsFragment)
        assertTrue(Screens.runUntil { Screens.destination(activity)?.id == R.id.rubricsFragment })
        assertTrue(Screens.runUntil { Screens.texts(activity).containsAll(listOf("Travel & Nature", "Science & Technology", "Food & Drink", "News")) })
    }

    @Test
    fun newspaperCategoryChipOpensItsNewspapers() {
        signIn("content-categories@example.com")
        val activity = launchApp()
        (Screens.current(activity) as HomeFragment).selectTab(2)
        // A depth-first search for a TextView with exactly this text. Hidden subtrees are skipped,
        // so only a visible chip can match.
        fun shown(view: View, text: String): View? = when {
            !view.isShown -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shown(view.getChildAt(it), text) }
            else -> null
        }
        assertTrue(Screens.runUntil { shown(activity.window.decorView, "Regional") != null })
        shown(activity.window.decorView, "Regional")!!.performClick()
        assertTrue(Screens.runUntil { Screens.destination(activity)?.id == R.id.magazineListFragment })
        // the category's one newspaper, its latest issue shown as a cover
        val list = { activity.findViewById<RecyclerView>(R.id.refreshableListRecyclerView) }
        // Screens.describe(activity) is the failure message if the first row never gets a view
        // holder.
        assertTrue(Screens.describe(activity), Screens.runUntil { list()?.findViewHolderForAdapterPosition(0) != null })
        // The "Regional" category holds one newspaper, shown as a single cover.
        assertEquals(1, list().adapter!!.itemCount)
        assertTrue(Screens.texts(activity).contains("Regional"))
        list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cover_card).performClick()
        assertTrue(Screens.runUntil { Screens.destination(activity)?.id == R.id.magazineFragment })
        assertTrue(Screens.runUntil { Screens.texts(activity).any { "Harbour Courier 04.03.2025" in it } })
    }

    @Test
    fun locationSearchFindsPlacesByTheirFirstLetters() {
        signIn("content-locations@example.com")
        val recorder = RecordingView(LocationView::class.java)
        val presenter = LocationPresenter()
        presenter.attachView(recorder.view)
        // "Mu" is a prefix, and Munich must be the only location it finds.
        presenter.onQueryChanged("Mu")
        assertTrue(Screens.runUntil { recorder.args("onLocationsLoaded").isNotEmpty() })
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("Munich"), (recorder.args("onLocationsLoaded").last()[0] as List<Location>).map { it.locality })
    }
}
