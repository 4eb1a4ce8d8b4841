/*
 * Signs a user in, then starts AppActivity once per intent and checks the destination each one
 * opens: two site links and the search shortcut's custom action.
 */
package com.fenrivex

import android.content.Intent
import android.net.Uri
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import screens.Screens
import screens.signIn
import testing.AppTestRunner

/** Deep links and the search shortcut, handed to AppActivity as Android does, for a signed-in user. */
@RunWith(AppTestRunner::class)
class DeepLinkTest {

    @After
    fun close() = closeApp()

    /**
     * Reads the destination and closes the app at once, so each intent starts a new activity
     * rather than reaching one still open.
     */
    private fun open(intent: Intent) = Screens.destination(launchApp(intent))?.id.also { closeApp() }

    @Test
    fun linksAndTheSearchShortcutOpenTheirScreens() {
        signIn("deeplink@example.com")
        assertEquals(R.id.searchFragment, open(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsapp.example/news/en/search"))))
        assertEquals(R.id.magazineListFragment,
            open(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsapp.example/news/en/magazines/rubrics/travel-nature"))))
        // The shortcut is an explicit intent to AppActivity that carries only its action and no
        // data URI.
        val shortcut = Intent(RuntimeEnvironment.getApplication(), AppActivity::class.java)
            .setAction("com.fenrivex.news.NAVIGATE_TO_SEARCH_FROM_SHORTCUT_ACTION")
        assertEquals(R.id.searchFragment, open(shortcut))
    }
}
