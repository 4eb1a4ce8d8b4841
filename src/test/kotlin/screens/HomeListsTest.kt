/*
 * Loads the home content lists straight from the lists repository after sign-in. It checks their
 * titles in order, and that the first list starts with the newest issue.
 */
package screens

import com.fenrivex.AppContainer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTestRunner

/** Home content lists as the app's lists repository loads them from the backend's catalogue. */
@RunWith(AppTestRunner::class)
class HomeListsTest {

    @Test
    fun homeListsMapTheCatalogueSections() {
        val app = AppContainer.instance
        signIn("home-lists@example.com")
        val lists = app.listsRepository.getContentLists().blockingGet()
        assertEquals(
            listOf("Latest issues", "Travel & Nature", "Science & Technology", "Food & Drink", "News"),
            lists.map { it.title },
        )
        // The cast fails the test unless the first list is a MagazineDocumentList.
        val latest = lists.first() as com.fenrivex.model.common.data.MagazineDocumentList
        assertEquals("Harbour Courier 04.03.2025", latest.items.first().title)
    }
}
