/*
 * Downloads an issue, launches the app, navigates to the issue's magazine screen and taps its read
 * button, then checks that the pdfium player shows the issue with one extra page at the end. The
 * screen and button are looked up through lambdas on each poll, since the navigation fragment and
 * its views appear only after the looper runs.
 */
package screens

import android.view.View
import app.pdf.fragment.PdfViewerFragment
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.closeApp
import com.fenrivex.launchApp
import com.fenrivex.presentation.common.views.loadingButton.LoadingImageButton
import com.fenrivex.presentation.magazine.MagazineFragment
import com.fenrivex.presentation.common.views.loadingButton.DownloadState as ButtonState
import com.fenrivex.presentation.pdfplayer.pdfium.PdfiumPlayerFragment
import com.github.barteksc.pdfviewer.PDFView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTestRunner
import com.github.barteksc.pdfviewer.R as PdfR

/** The pdfium reader opened from an issue's magazine (detail) screen, as a user does with its read button. */
@RunWith(AppTestRunner::class)
class ReaderFromMagazineTest {

    private val app get() = AppContainer.instance
    private val backend get() = AppTestRunner.backend

    @After
    fun close() = closeApp()

    @Test
    fun readButtonOnTheMagazineScreenOpensTheDownloadedIssue() {
        signIn("reader-magazine@example.com")
        val document = servedIssue()
        downloadIssue(document)

        val activity = launchApp()
        val host = Screens.host(activity)
        // Navigates straight to the magazine destination with the issue's id and group name as
        // arguments, rather than through a list screen.
        host.navController.navigate(R.id.magazineFragment, MagazineFragment.newArguments(document.id, document.group.name))
        val screen = { (host.childFragmentManager.primaryNavigationFragment as? MagazineFragment)?.view }
        val read = { screen()?.findViewById<View>(R.id.detailScreenActionButton) }
        // the screen shows the issue as downloaded, so reading opens the local copy
        assertTrue(Screens.runUntil { screen()?.findViewById<LoadingImageButton>(R.id.loadingButton)?.state == ButtonState.DOWNLOADED })
        // The button is tapped only once it is shown and has a click listener, since a click
        // before that would do nothing.
        assertTrue(Screens.runUntil { read()?.isShown == true && read()!!.hasOnClickListeners() })
        read()!!.performClick()

        assertTrue(Screens.runUntil { host.childFragmentManager.primaryNavigationFragment is PdfiumPlayerFragment })
        // The pdfium player is reached through the destination with the id pdfViewerFragment.
        assertEquals(R.id.pdfViewerFragment, Screens.destination(activity)?.id)
        val player = host.childFragmentManager.primaryNavigationFragment as PdfiumPlayerFragment
        // The PDFView sits inside the player's child viewer fragment, so it is looked up anew on
        // each call.
        val pdfView = { (player.childFragmentManager.findFragmentById(R.id.fragmentContainer) as? PdfViewerFragment)?.view?.findViewById<PDFView>(PdfR.id.pdfView) }
        // the issue's pages and, after them, the page offering more issues
        assertTrue(Screens.runUntil { pdfView()?.pageCount ?: 0 > 0 })
        assertEquals(document.pages + 1, pdfView()!!.pageCount)
    }
}
