/*
 * Runs the download, space check, bookmark and reader flows through the app objects AppContainer
 * joins, against the test backend. Every test first signs in a fresh subscribed account and
 * selects its first profile. The stored issue is read back through the same decrypting reader and
 * pdfium core the viewer uses, and the reader test loads it into a laid-out PDFView and searches
 * its text.
 */
package app.download2

import org.robolectric.RuntimeEnvironment
import app.download.DownloadManagerImpl
import app.download.FileDownloader
import app.download.PdfFileStorage
import app.documents2.ApiUrlBuilder
import com.fenrivex.AppContainer
import com.fenrivex.common.MemoryAllocationException
import com.github.barteksc.pdfviewer.PDFView
import com.shockwave.pdfium.PdfiumCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import pdf.source.LinearizedDocumentSource
import screens.Screens
import screens.downloadIssue
import screens.fileMeta
import screens.io
import screens.servedIssue
import search.DocumentPageSearcher
import search.PageTextSearcher
import testing.AppTestRunner
import java.io.File

/** The download, bookmark and reader jobs, run through the app's own classes as AppContainer joins them. */
@RunWith(AppTestRunner::class)
class DownloadsTest {

    private val app get() = AppContainer.instance
    private val backend get() = AppTestRunner.backend

    /**
     * Creates the account under the store's lock and gives it a subscription. It then logs in and
     * loads the user so a profile can be selected. The nanoTime suffix keeps accounts apart
     * between tests.
     */
    private fun signIn(): String {
        val email = "dl-${System.nanoTime()}@example.com"
        synchronized(backend.store) { backend.store.createAccount(email, "secret123") }
        backend.setSubscription(email, "fenrivex_news_plus_eur")
        app.authRepository.login(email, "secret123").blockingAwait()
        val user = app.getUserFromNetworkInteractor.loadUser().blockingGet()
        app.userRepository.selectProfile(user.profiles.first().id)
        return email
    }

    /**
     * Looks up the catalogue entry by title, to compare against the bytes the backend serves.
     */
    private fun served(title: String) = backend.store.catalogue.issues.first { it.title == title }

    @Test
    fun downloadStoresTheIssueEncryptedAndListsIt() {
        signIn()
        val document = servedIssue()
        val dir = downloadIssue(document)
        val stored = File(dir, dir.name).readBytes()
        val served = served(document.title).pdf
        // Same length but different bytes means a length-preserving cipher was applied, and its IV
        // is written beside the file as iv.
        assertEquals(served.size, stored.size)
        assertFalse("stored as served, not encrypted", stored.contentEquals(served))
        assertTrue(File(dir, "iv").exists())
        // read back as the reader does: through PdfDocumentBytesReader and the pdfium core
        val reader = com.shockwave.pdfium.PdfDocumentBytesReader(File(dir, dir.name), app.keyStoreWrapper.getSecretKey()) { throw it }
        val core = PdfiumCore(RuntimeEnvironment.getApplication())
        val fd = com.shockwave.pdfium.c_2.c(File(dir, dir.name))!!
        core.addLocalDocDataCallback(fd, reader)
        // The page count read through the decrypting callback must equal the document's page
        // count.
        assertEquals(document.pages, core.getPageCount(com.shockwave.pdfium.c_2.a(core, fd, null)))
        // listed among all downloads and the profile's, with the server told of it
        assertEquals(listOf(document.id), io { app.documentsRepository.getAllDownloads() }.map { it.id })
        val profileId = app.userRepository.currentProfile.id
        assertEquals(listOf(document.id), io { app.documentsRepository.observeDownloads(profileId).blockingGet() }.map { it.id })
        // The server is told of the download asynchronously, so this polls until the device's list
        // for the profile holds the id.
        assertTrue(Screens.runUntil { backend.downloads(app.uuidProvider.getUuid())[profileId].orEmpty().contains(document.id) })
    }

    @Test
    fun tooLittleSpaceRefusesTheDownload() {
        signIn()
        val document = servedIssue()
        // the download needs 2.2 times the file size, and more than that free
        val needed = (document.fileSize * 2.2).toLong()
        val storage = object : PdfFileStorage(RuntimeEnvironment.getApplication()) { override val freeCacheSpace get() = needed }
        val checker = CacheSpaceChecker(storage)
        assertFalse(checker.hasEnoughSpace(needed))
        assertTrue(checker.hasEnoughSpace(needed - 1))
        // A downloader that throws when called shows the refusal happens before any download
        // starts.
        val unused = DownloadManagerImpl(object : FileDownloader {
            override fun downloadFile(id: String, url: String, outputFile: File, reDownloadIfExists: Boolean) = error("no download may start")
        })
        val interactor = DownloadDocumentInteractor(app.documentsRepository, app.imagesRepository, app.userRepository, checker,
            app.deviceNotifications, unused, app.analytics, app.uuidProvider)
        // await() blocks until the chain ends. The only error must be MemoryAllocationException,
        // and neither a row nor a file may remain.
        val errors = interactor.checkStorageAndDownload(document).test().await().errors()
        assertTrue(errors.single() is MemoryAllocationException)
        assertTrue(io { app.documentsRepository.getAllDownloads() }.none { it.id == document.id })
        assertFalse(File(fileMeta(document).outputFile, document.id).exists())
    }

    @Test
    fun bookmarksAreAddedListedAndRemoved() {
        signIn()
        val document = servedIssue("Orbit Weekly 8/2025")
        app.addBookmarkInteractor.addBookmark(document.id, 3).blockingAwait()
        assertEquals(listOf(3), app.loadBookmarksInteractor.getBookmarkedPages(document.id).blockingGet())
        app.removeBookmarkInteractor.removeBookmark(document.id, 3).blockingAwait()
        assertEquals(emptyList<Int>(), app.loadBookmarksInteractor.getBookmarkedPages(document.id).blockingGet())
    }

    @Test
    fun readerOpensTheDownloadedIssueAndSearchesIt() {
        signIn()
        val document = servedIssue()
        val dir = downloadIssue(document)
        val view = PDFView(RuntimeEnvironment.getApplication(), null)
        // 1 shl 30 is MeasureSpec.EXACTLY, so the view is measured and laid out at exactly 1080 by
        // 1920 before loading.
        view.measure(1080 or (1 shl 30), 1920 or (1 shl 30))
        view.layout(0, 0, 1080, 1920)
        var failure: Throwable? = null
        view.fromSource(LinearizedDocumentSource(document.pdfUrl!!, ApiUrlBuilder().buildUrl(document.id),
            app.getPdfHeadersInteractor.authHeaders(), dir, null, app.keyStoreWrapper.getSecretKey()))
            .onError(object : listeners.ErrorListener { override fun onError(e: Throwable?) { failure = e } }).load()
        // Loading is asynchronous, so this waits until pages appear or the error listener has
        // fired.
        assertTrue(Screens.runUntil { view.pageCount > 0 || failure != null })
        assertEquals(null, failure)
        assertEquals(document.pages, view.pageCount)
        val file = view.pdfFile!!
        // At zoom 1 the second page must start after the first, so both pages were laid out.
        assertTrue(file.getPageOffset(1, 1f) > file.getPageOffset(0, 1f))
        // the word sits on page 2 of the catalogue's text
        val word = "waterfalls"
        // PageTextSearcher reports the word's page as 2. DocumentPageSearcher, openPageText and
        // extractText below are given 1 for that same page.
        val results = PageTextSearcher(view.searchResultProvider, 0).search(word)
        assertEquals(listOf(2), results.map { it.page })
        val matches = DocumentPageSearcher(file.pdfDocument, com.github.barteksc.pdfviewer.A_2.a.pdfiumCore, 1, word, false, false).apply { search() }.matches()
        assertTrue(matches.single().rects.isNotEmpty())
        file.openPageText(1)
        assertTrue(file.extractText(1, 0, file.getPageCharCount(1) - 1).contains(word))
    }
}
