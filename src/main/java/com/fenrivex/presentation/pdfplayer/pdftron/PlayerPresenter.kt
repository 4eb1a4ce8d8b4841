/*
 * Drives the player view through a fixed sequence. attachView turns the controls off, shows the
 * cover and the loading state, then loads. Loading either decrypts a completed download on an io
 * thread or, when online, prepares a cache file and has the view stream the url into it. The view
 * reports back through onDocumentLoaded and the download callbacks. documentReady is set by the
 * first loaded document and gates page saving, analytics, resume and the bookmark icon. Rx work
 * lives in disposables and bookmark calls in scope, and detachView ends both.
 */
package com.fenrivex.presentation.pdfplayer.pdftron

import analytics.events.ReaderEvent
import android.content.res.Configuration
import app.base.BasePresenter
import app.bookmarks.BookmarksRemoteSource
import app.connectivity.ConnectivityMonitor
import app.download.DownloadState
import app.logging.Logger
import bookmarks.BookmarksManager
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.PdfPlayerConfig
import com.pdftron.pdf.PDFDoc
import com.shockwave.pdfium.PdfDocumentBytesReader
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers.io
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException

/**
 * Presenter of the PDFTron player. A downloaded issue is decrypted and opened from its file; any
 * other is loaded from its url into the app's cache file. The player's settings are the stored
 * PdfPlayerConfig, bookmarks are the app's bookmarks of the document, pages are counted from 1.
 */
class PlayerPresenter(
    private val documentId: String,
    private val documentUrl: String,
    private val documentCover: String,
    private val documentFileSize: Long,
    private val initialSearchTerm: String,
    private val initialPage: Int?
) : BasePresenter<PlayerView>(), ConnectivityMonitor.ConnectivityListener {

    private val dependency = playerDependency()
    private val documentsRepository = dependency.documentsRepository
    private val connectivityChecker = dependency.connectivityChecker
    private val analytics = dependency.analytics
    /**
     * Bound to this document. Its suspend calls await the Rx use cases and throw when those fail.
     */
    private val bookmarksManager: BookmarksRemoteSource = BookmarksManager(
        documentId, dependency.loadBookmarksInteractor, dependency.addBookmarkInteractor,
        dependency.removeBookmarkInteractor
    )
    /**
     * MainScope runs the bookmark coroutines on the main thread, so bookmarkedPages is only
     * touched there. Cancelling it in detachView ends any call still running.
     */
    private val scope = MainScope()
    /**
     * Filled once from the server after the first load. A bookmark click changes it only after its
     * server call succeeds.
     */
    private val bookmarkedPages = mutableSetOf<Int>()
    private var playerConfig: PdfPlayerConfig = dependency.getPlayerConfigInteractor.getPdfPlayerConfig()
    /**
     * An explicit initial page takes priority over the page saved for the document.
     */
    private var currentPage: Int = initialPage ?: documentsRepository.getDocumentState(documentId)
    /**
     * False until the view reports a loaded document. Until then no page is saved and no reading
     * event is sent.
     */
    private var documentReady = false
    private var pdfDoc: PDFDoc? = null

    override fun attachView(view: PlayerView) {
        super.attachView(view)
        connectivityChecker.addListener(this)
        view.applyPlayerConfig(playerConfig)
        // The controls stay off until onDocumentLoaded turns them on, so search, settings and
        // bookmarks cannot act before there is a document.
        setControlsEnabled(false)
        view.hideViewCtrl()
        view.showCover(documentCover)
        view.showLoading()
        loadDocument()
    }

    override fun detachView() {
        // The page is saved only if a document was shown, so a load that never finished leaves the
        // stored page as it was.
        if (documentReady) documentsRepository.updatePage(documentId, currentPage)
        connectivityChecker.removeListener(this)
        // Cleared before the view closes the document, so no load or open that is still pending
        // reports to a detached view.
        disposables.clear()
        scope.cancel()
        view?.closeDocumentSafely()
        super.detachView()
    }

    override fun onResume() {
        super.onResume()
        if (documentReady) {
            view?.resumeDocument()
            // Each resume counts as an opening, with the current profile and page; onPause sends
            // the matching close.
            analytics.handle(ReaderEvent.DocumentOpen(documentId, dependency.userRepository.currentProfile.id, currentPage))
        }
    }

    override fun onPause() {
        super.onPause()
        if (documentReady) {
            documentsRepository.updatePage(documentId, currentPage)
            analytics.handle(ReaderEvent.DocumentClose())
        }
    }

    override fun onConnectivityChanged(connected: Boolean) {
        // A lost connection matters only while the document is still loading; once it is ready,
        // the view keeps what it has.
        if (!connected && !documentReady) view?.showNoConnectivity()
    }

    fun isDocumentReady(): Boolean = documentReady

    fun onConfigurationChanged(newConfig: Configuration) {
        view?.updateView()
    }

    fun onDocumentSet(fileName: String?, documentId: String, pdfDoc: PDFDoc) {
        Logger.debug("Document $documentId set from ${fileName.orEmpty()}")
        this.pdfDoc = pdfDoc
    }

    /** The first load shows the document on its saved page and starts the initial search. */
    fun onDocumentLoaded(doc: PDFDoc?) {
        // A null document changes nothing, and the loading state stays as it is.
        if (doc == null) return
        pdfDoc = doc
        // Later calls only restore the visible state and the controls. The page jump, thumbnails,
        // bookmark fetch and initial search happen only on the first call.
        val firstLoad = !documentReady
        documentReady = true
        view?.hideLoading()
        view?.hideCover()
        view?.showViewCtrl()
        view?.fitPage()
        setControlsEnabled(true)
        if (!firstLoad) return
        view?.goToPage(currentPage)
        view?.setThumbnailSliderVisible(true)
        loadBookmarks()
        if (initialSearchTerm.isNotBlank()) {
            view?.openSearch()
            view?.searchDocument(initialSearchTerm, currentPage)
        }
    }

    fun onPageChanged(page: Int) {
        // Repeated reports of the same page send no analytics event.
        if (page == currentPage) return
        currentPage = page
        analytics.handle(ReaderEvent.PageChange(page))
        showBookmarkState()
    }

    fun onPageDownloaded(pageNum: Int, pageCount: Int) {
        // The saved page can only be shown once it has arrived.
        if (pageNum == currentPage) view?.goToPage(pageNum)
    }

    fun onDownloadProgress(progress: Int, documentSize: Long?) {
        Logger.debug("Document $documentId loading: $progress% of ${documentSize ?: documentFileSize} bytes")
    }

    fun onDownloadFinished() {
        view?.hideLoading()
    }

    fun onDownloadFailed() {
        view?.hideLoading()
        // isValidated separates a failed load with a working network, shown as a load error, from
        // a missing network.
        if (connectivityChecker.isValidated()) view?.showLoadError() else view?.showNoConnectivity()
    }

    fun onRetryClicked() {
        // A retry while offline shows the no-connection state at once instead of starting a load.
        if (!connectivityChecker.isValidated()) {
            view?.showNoConnectivity()
            return
        }
        view?.showLoading()
        loadDocument()
    }

    fun onLinkClicked() {
        Logger.debug("Link opened on page $currentPage of $documentId")
    }

    fun onSearchCompleted() {
        view?.refreshView()
    }

    fun onAnnotationDeselected() {
        view?.refreshView()
    }

    fun onScrollDirectionChanged(scrollDirection: Int, currentPage: Int) {
        // Both change handlers reopen the page the view passes in, not currentPage, once the new
        // layout is applied.
        updatePlayerConfig(playerConfig.copy(scrollDirection = scrollDirection), currentPage)
    }

    fun onScrollModeChanged(scrollMode: Int, currentPage: Int) {
        updatePlayerConfig(playerConfig.copy(scrollMode = scrollMode), currentPage)
    }

    fun onThumbnailsClicked() {
        view?.showThumbnailsDialog(false)
    }

    /** Adds a bookmark to the current page, or removes the one it has. */
    fun onBookmarksClicked() {
        val page = currentPage
        // Decided from the state at click time: if the page is in the set the bookmark is deleted,
        // otherwise it is saved. The set changes only after the server call returns without
        // throwing, so a failure leaves the set and the icon as they were.
        val remove = page in bookmarkedPages
        scope.launch {
            try {
                if (remove) bookmarksManager.deleteBookmark(page) else bookmarksManager.saveBookmark(page)
                if (remove) bookmarkedPages.remove(page) else {
                    bookmarkedPages.add(page)
                    analytics.handle(ReaderEvent.BookmarkSelect(page))
                }
            } catch (e: Exception) {
                Logger.error("Bookmark change failed: ${e.localizedMessage}")
            }
            // Runs after success or failure, so the icon always matches bookmarkedPages.
            showBookmarkState()
        }
    }

    fun onUserBookmarkClicked(pageNum: Int) {
        view?.goToPage(pageNum)
    }

    fun onBookmarkNavigated() {
        view?.dismissBookmarksDialog()
    }

    private fun updatePlayerConfig(config: PdfPlayerConfig, page: Int) {
        // Data-class equality means a config that did not change is neither saved nor applied
        // again.
        if (config == playerConfig) return
        playerConfig = config
        dependency.savePlayerConfigInteractor.savePlayerConfig(config)
        view?.applyPlayerConfig(config)
        view?.goToPage(page)
    }

    private fun setControlsEnabled(enabled: Boolean) {
        view?.setSearchEnabled(enabled)
        view?.setSettingsEnabled(enabled)
        view?.setThumbnailsEnabled(enabled)
        // Turning the controls off resets the icon through updateBookmarkIcon; turning them on
        // shows the current page's state.
        if (enabled) showBookmarkState() else view?.updateBookmarkIcon(false, false)
    }

    private fun showBookmarkState() {
        // Before the document is ready nothing is shown, whatever the set holds.
        if (documentReady) view?.setBookmarkIconFromToolbar(currentPage in bookmarkedPages)
    }

    private fun loadBookmarks() {
        scope.launch {
            try {
                // addAll keeps pages a bookmark click has already added. A failed fetch leaves the
                // set as it is, and the icon is updated either way.
                bookmarkedPages.addAll(bookmarksManager.fetchBookmarks())
            } catch (e: Exception) {
                Logger.error("Bookmarks loading failed: ${e.localizedMessage}")
            }
            showBookmarkState()
        }
    }

    private fun loadDocument() {
        // Both outcomes go to showDocument, and an error counts as having no download, so it falls
        // back to streaming.
        documentsRepository.observeDocument(documentId, documentUrl)
            .subscribeOn(io())
            .observeOn(mainThread())
            .subscribeBy(
                onSuccess = { showDocument(it.getValue()) },
                onError = { showDocument(null) }
            ).addTo(disposables)
    }

    private fun showDocument(downloadedDocument: DownloadedDocument?) {
        val file = downloadedDocument?.fileMetaData?.outputFile
        // A file is opened from disk only when the download is Completed and its output exists.
        // Any other state, such as a Completed download whose file was deleted, streams instead.
        if (downloadedDocument?.fileMetaData?.downloadProgress?.state is DownloadState.Completed && file?.exists() == true) {
            // the download's folder holds the file under its own name (as LinearizedDocumentSource stores it)
            openDownloadedFile(File(file, file.name))
        } else {
            streamDocument()
        }
    }

    /** A downloaded issue is stored encrypted with the app's key unless it has a password. */
    private fun openDownloadedFile(file: File) {
        // The reading and decryption run on io, and the document or the error is handled on the
        // main thread.
        Single.fromCallable {
            val password = dependency.getPdfPasswordInteractor.getTokenForFile(file)
            // The app's key is fetched only when the file has no password; a password-protected
            // file is read without the key and unlocked by the standard security handler.
            val key = if (password == null) dependency.keyStoreWrapper.getSecretKey() else null
            val reader = PdfDocumentBytesReader(file, key) { Logger.error("Document reading failed: $it") }
            // The reader is closed whether the read succeeds or throws; a null read becomes an
            // IOException, which reaches onError.
            val bytes = try {
                reader.readBytes(0, file.length()) ?: throw IOException("The file can't be read: $file")
            } finally {
                reader.close()
            }
            PDFDoc(bytes).also { if (password != null) it.initStdSecurityHandler(password) }
        }.subscribeOn(io())
            .observeOn(mainThread())
            .subscribeBy(
                onSuccess = { view?.onDocumentOpened(it) },
                onError = {
                    Logger.error("Document opening failed: ${it.localizedMessage}")
                    view?.hideLoading()
                    view?.showOpenError()
                }
            ).addTo(disposables)
    }

    private fun streamDocument() {
        // Streaming needs a validated connection. Without one, the loading state ends with the
        // no-connection message.
        if (!connectivityChecker.isValidated()) {
            view?.hideLoading()
            view?.showNoConnectivity()
            return
        }
        // The cache file is prepared first, then the view gets the url, the first auth header and
        // the file's path. With no header, the pair holds an empty name and an empty value.
        dependency.getTemporaryDownloadFileInteractor2.fetchDocumentFile(documentId, documentUrl)
            .subscribeOn(io())
            .observeOn(mainThread())
            .subscribeBy(
                onSuccess = { cacheFile ->
                    val header = dependency.getPdfHeadersInteractor.authHeaders().entries.firstOrNull()
                    view?.loadDocumentFromUrl(documentUrl, (header?.key ?: "") to (header?.value ?: ""),
                        cacheFile.path, true)
                },
                onError = {
                    view?.hideLoading()
                    view?.showCacheError()
                }
            ).addTo(disposables)
    }
}
