/*
 * Drives a PDF reader screen. On attach it reads the access mode and user features, shows the
 * cover, and looks the document up in the downloaded-document store. It then opens a local file,
 * restarts a failed download, or fetches a temporary file, and passes a DocumentViewOptions bundle
 * to the view. The view reports back through onReaderOpened, onPageScrolled and onReaderClosed.
 * These calls start and stop the reading-time observers, send analytics events and retry config
 * loading. The fields isStarted, hasFailed, currentPage and downloadedDocument are shared by all
 * these callbacks, and attachView must run before openPdf because userFeatures is lateinit.
 */
package pdfviewer

import app.base.BasePresenter
import bookmarks.BookmarksManager
import app.core.BuildFlags
import errors.ErrorMapper
import app.logging.Logger
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ReaderEvent
import analytics.events.ScreenName
import app.auth.AuthRepository
import app.bookmarks.BookmarksRemoteSource
import app.connectivity.ConnectivityMonitor
import app.documents2.AddBookmarkUseCase
import app.documents2.ApiUrlBuilder
import app.documents2.AuthHeadersProvider
import app.documents2.DocumentBookmarksUseCase
import app.documents2.ProtectedFileTokenProvider
import app.documents2.RemoveBookmarkUseCase
import app.download.DownloadState
import app.download2.DocumentDownloader
import app.download2.DocumentFileLoader
import app.downloads.DownloadedDocumentDao
import app.highlight.LinkHighlightConfig
import app.interactor.AccessModeInteractor
import app.interactor.ActiveSubscriptionStateQuery
import app.interactor.InactiveSubscriptionStateQuery
import app.interactor.LoadMagazineDocumentInteractor
import app.interactor.PdfPlayerConfigProvider
import app.interactor.SavePdfPlayerConfigInteractor
import app.pdfviewer.ui.ScrollDirection
import app.pdfviewer.ui.ScrollMode
import app.search.viewmodel.SearchViewModel
import app.search2.SearchRepository
import app.tracking.Optional
import app.util.AppResources
import account.remote.UserRepository
import com.fenrivex.AppContainer
import com.fenrivex.common.MemoryAllocationException
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.PdfPlayerConfig
import com.fenrivex.model.common.data.SearchItem
import com.fenrivex.model.common.data.UserFeatures
import com.fenrivex.model.common.data.isCandylandTrial
import settings.AccessLevel
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers.computation
import io.reactivex.schedulers.Schedulers.io
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Collaborators default to members of AppContainer.instance. viewDataRepository is not stored
 * here: it is handed to BasePresenter, and every later use of that name goes through the base
 * class.
 */
open class PdfViewerPresenter(
    private val documentId: String,
    private val publicationIssueTitle: String,
    private val documentUrl: String,
    private val documentCover: String,
    private val coverWidth: Int,
    private val coverHeight: Int,
    private val documentFileSize: Long,
    private val initialSearchTerm: String,
    private val initialPage: Int?,
    private val authRepository: AuthRepository = AppContainer.instance.authRepository,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val documentsRepository: DownloadedDocumentDao = AppContainer.instance.documentsRepository,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    private val searchRepository: SearchRepository = AppContainer.instance.searchRepository,
    private val updateCookiesInteractor: LoadMagazineDocumentInteractor = AppContainer.instance.updateCookiesInteractor,
    private val loadBookmarksInteractor: DocumentBookmarksUseCase = AppContainer.instance.loadBookmarksInteractor,
    private val addBookmarkInteractor: AddBookmarkUseCase = AppContainer.instance.addBookmarkInteractor,
    private val removeBookmarkInteractor: RemoveBookmarkUseCase = AppContainer.instance.removeBookmarkInteractor,
    private val getPdfDetailsUrlInteractor: ApiUrlBuilder = AppContainer.instance.getPdfDetailsUrlInteractor,
    private val getPdfHeadersInteractor: AuthHeadersProvider = AppContainer.instance.getPdfHeadersInteractor,
    private val getPdfPasswordInteractor: ProtectedFileTokenProvider = AppContainer.instance.getPdfPasswordInteractor,
    private val getTemporaryDownloadFileInteractor: DocumentFileLoader = AppContainer.instance.getTemporaryDownloadFileInteractor2,
    private val retryDownloadInteractor: DocumentDownloader = AppContainer.instance.retryDownloadInteractor,
    private val getPlayerConfigInteractor: PdfPlayerConfigProvider = AppContainer.instance.getPlayerConfigInteractor,
    private val savePlayerConfigInteractor: SavePdfPlayerConfigInteractor = AppContainer.instance.savePlayerConfigInteractor,
    private val getAccessModeInteractor: AccessModeInteractor = AppContainer.instance.getAccessModeInteractor,
    private val startReadingCounterInteractor: ActiveSubscriptionStateQuery = AppContainer.instance.startReadingCounterInteractor,
    private val stopReadingCounterInteractor: InactiveSubscriptionStateQuery = AppContainer.instance.stopReadingCounterInteractor,
    private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
    private val resources: AppResources = AppContainer.instance.resources,
    private val analytics: ScreenHandler = AppContainer.instance.analytics
) : BasePresenter<ReaderView>(viewDataRepository), ConnectivityMonitor.ConnectivityListener, ScreenTrackable {

    // Assigned only in attachView, and openPdf reads it. Opening a PDF before attachView therefore
    // throws UninitializedPropertyAccessException.
    private lateinit var userFeatures: UserFeatures
    // Null means no document has been resolved yet. reload and loadPlayerConfig pass this value
    // back into showDocument, so a null here leads to loadDocumentFile.
    private var downloadedDocument : DownloadedDocument? = null
    // Counts retries of loadPlayerConfig. Only reload sets it back to zero.
    private var retryCount = 0
    // True from onReaderOpened until onReaderClosed or resetReadingState. It gates the access
    // observers, pause tracking and showCover.
    private var isStarted = false
    // Set by showErrorState and cleared by onReaderOpened. hasAccessToDocument and
    // showPendingError read it.
    private var hasFailed = false
    // This handle and remainingTimeDisposable are not added to the shared disposables. They are
    // disposed by hand in observeAccessState, startRemainingTimer and stopAccessObservers.
    private var accessStateDisposable : Disposable? = null
    private var remainingTimeDisposable : Disposable? = null

    private val bookmarksManager: BookmarksRemoteSource = BookmarksManager(
        documentId, loadBookmarksInteractor, addBookmarkInteractor, removeBookmarkInteractor
    )
    // A blank or whitespace-only title such as "  " falls back to the fixed name "PDF Viewer
    // Screen".
    private val screenName: ScreenName = if (publicationIssueTitle.isBlank())
        ScreenName.PdfViewScreen("PDF Viewer Screen")
    else ScreenName.PdfViewScreen(publicationIssueTitle)
    // This is only the default until attachView reads the real mode. FULL_ACCESS makes both
    // observeAccessState and stopAccessObservers return at once.
    private var accessMode = AccessLevel.TRIAL_ACCESS
    private val lastPageSuggestionsEnabled: Boolean = BuildFlags.isAnalyticsEnabled
    // An explicit initialPage always wins over the saved page. onResume re-reads the saved page,
    // after onPause has saved the current page.
    private var currentPage: Int = initialPage ?: documentsRepository.getDocumentState(documentId)
    private var resumedBefore = false
    // Read once at construction. Afterwards only updatePlayerConfig changes it.
    private var playerConfig: PdfPlayerConfig = getPlayerConfigInteractor.getPdfPlayerConfig()
    // A snapshot that onViewResumed compares against, so the view-mode event is sent again only
    // when the mode changes.
    private var viewMode = getViewMode()

    override val screen: ScreenName get() = screenName
    override val handler: ScreenHandler get() = analytics

    // A MemoryAllocationException gets the network-error view, which leaves hasFailed alone. Any
    // other error goes to showErrorState, which sets hasFailed.
    private fun handleError(e: Throwable) {
        if(e is MemoryAllocationException)
            showNetworkError()
        else showErrorState()
    }


    // Three paths. With no stored document it fetches a temporary file. A stored document whose
    // progress state is not DownloadState.Error opens its output file directly. A document in the
    // Error state is downloaded again.
    private fun showDocument(downloadedDocument: DownloadedDocument?) {
        this.downloadedDocument = downloadedDocument
        if (downloadedDocument == null) return loadDocumentFile()
        if (downloadedDocument.fileMetaData.downloadProgress.state !is DownloadState.Error) {
            openPdf(downloadedDocument.fileMetaData.outputFile)
        } else {
            observeDownloadProgress(downloadedDocument)
        }
    }

    // Builds the view options from the details URL, the auth headers, a password token for the
    // file and the user's bookmark feature. The initial page is currentPage at call time, so a
    // page saved by onPause and re-read by onResume is honoured. Link highlighting is always
    // turned off here.
    private fun openPdf(output: File) {
        val detailsUrl = getPdfDetailsUrlInteractor.buildUrl(documentId)
        val headers = getPdfHeadersInteractor.authHeaders()
        val token = getPdfPasswordInteractor.getTokenForFile(output)
        val bookmark = userFeatures.playerFeatures.playerBookmark
        val (scrollMode, scrollDirection) = toScrollSettings(playerConfig)
        val viewOptions = DocumentViewOptions(
            url = documentUrl,
            detailsUrl = detailsUrl,
            headers = headers,
            output = output,
            bookmarksFeature = bookmark,
            initPage = currentPage,
            password = token,
            pageScrollMode = scrollMode,
            pageScrollDirection = scrollDirection,
            initialSearchTerm = initialSearchTerm,
            coverWidth = coverWidth,
            coverHeight = coverHeight,
            lastPageFeature = isLastPageSuggestionsEnabled(),
            linkHighlightConfig = LinkHighlightConfig(enableFeature = false)
        )
        view?.applyOptions(viewOptions)
    }

    // Only an ApiMessageError whose code is FREE_TRIAL_IS_ENDED asks for registration. Every other
    // mapped error ends the reading session through resetReadingState.
    private fun handleAccessError(error: Error) {
        if (error is ApiMessageError && error.code == ErrorCode.FREE_TRIAL_IS_ENDED.value) {
            viewDataRepository.emitActionRequest(ErrorCode.CANDYLAND_REGISTER.value)
            view?.showRegistration()
        } else {
            resetReadingState()
        }
    }

    // doOnSuccess stores the result before the switch to the main thread, so the field is already
    // updated when onDocumentDownloaded runs. Errors go through handleError.
    private fun observeDownloadProgress(downloadedDocument: DownloadedDocument) {
        retryDownloadInteractor.downloadDocument(downloadedDocument)
            .doOnSuccess { this.downloadedDocument = it }
            .observeOn(mainThread())
            .subscribe({ onDocumentDownloaded(it) }, { handleError(it) })
            .addTo(disposables)
    }

    private fun saveCurrentPage() {
        Logger.debug("Saving Current Document Page: $currentPage")
        documentsRepository.updatePage(documentId, currentPage)
    }

    // Keeps the config in memory for later openPdf calls and persists it. Nothing here re-applies
    // the options to a PDF that is already open.
    private fun updatePlayerConfig(pdfPlayerConfig: PdfPlayerConfig) {
        playerConfig = pdfPlayerConfig
        savePlayerConfigInteractor.savePlayerConfig(pdfPlayerConfig)
    }

    // Each attempt calls loadPlayerConfig, whose error path calls back here. The count goes 0→1,
    // 1→2, 2→3, and the fourth failure finds 3, which is not below 3, so it shows the error.
    private fun retryLoadConfig() {
        // Retries at most three times before showing the error state
        if (retryCount < 3) {
            retryCount++
            loadPlayerConfig()
        } else showErrorState()
    }

    // Despite its name, this sends a DocumentClose event. It is called on pause, on reader close
    // and on reset.
    private fun trackDocumentOpened() {
        analytics.handle(ReaderEvent.DocumentClose())
    }

    // Sends DocumentOpen with the current profile id and currentPage. onViewResumed calls it on
    // every resume and on the first open.
    private fun trackPageView() {
        analytics.handle(
            ReaderEvent.DocumentOpen(
                documentId,
                userRepository.currentProfile.id,
                currentPage
            )
        )
    }

    private fun trackCurrentPage(page: Int) {
        analytics.handle(ReaderEvent.LastPageOpen(page))
        analytics.handle(ReaderEvent.LastPageChange(page))
    }

    // Repeated reports of the same page return early, so no event is sent twice. The last-page
    // check uses the old currentPage before it is replaced. For example, with pageCount 10 and
    // suggestions enabled, moving from page 9 to page 5 sends PageChange(5) and then
    // LastPageClose.
    private fun onPageChanged(newPage: Int, pageCount: Int, isLastPageView: Boolean) {
        if (currentPage == newPage)
            return
        Logger.debug("Pdf Page Changed to : $newPage")
        if (!isLastPageView)
            analytics.handle(ReaderEvent.PageChange(newPage))
        else trackCurrentPage(newPage)
        if (isLastPage(currentPage, pageCount))
            analytics.handle(ReaderEvent.LastPageClose(documentId, userRepository.currentProfile.id))
        currentPage = newPage
    }

    // On the first start it always sends the view-mode, scroll-direction and scroll-mode events.
    // On later resumes it sends only a changed view mode.
    private fun onViewResumed() {
        trackPageView()
        val newViewMode = getViewMode()
        if (viewMode != newViewMode || !isStarted) {
            trackViewMode(newViewMode, currentPage)
            viewMode = newViewMode
        }
        if (!isStarted) {
            trackScrollDirection(playerConfig.scrollDirection, currentPage)
            trackScrollMode(playerConfig.scrollMode, currentPage)
        }
    }

    // Code 2 counts as horizontal. Any other value, including 0, is reported as vertical.
    private fun trackScrollDirection(scrollDirection: Int, currentPage: Int) {
        if (scrollDirection == 2) {
            Logger.debug("Scroll Direction Horizontal")
            analytics.handle(ReaderEvent.PlayerScrollDirectionHorizontal(documentId, userRepository.currentProfile.id, currentPage))
        } else {
            Logger.debug("Scroll Direction Vertical")
            analytics.handle(ReaderEvent.PlayerScrollDirectionVertical(documentId, userRepository.currentProfile.id, currentPage))
        }
    }

    // Code 2 counts as jump. Any other value is reported as continuous.
    private fun trackScrollMode(scrollMode: Int, currentPage: Int) {
        if (scrollMode == 2) {
            Logger.debug("Scroll Mode Jump")
            analytics.handle(ReaderEvent.PlayerScrollModeJump(documentId, userRepository.currentProfile.id, currentPage))
        } else {
            Logger.debug("Scroll Mode Continuous")
            analytics.handle(ReaderEvent.PlayerScrollModeContinuous(documentId, userRepository.currentProfile.id, currentPage))
        }
    }

    // Returns 2 in debug builds and 1 otherwise. These are the same codes that trackViewMode
    // tests: 2 means double and anything else means single.
    private fun getViewMode(): Int {
        return if(resources.isDebugBuild()) 2 else 1
    }

    private fun trackViewMode(viewMode: Int, currentPage: Int) {
        if (viewMode == 2) {
            Logger.debug("View Mode Double")
            analytics.handle(
                ReaderEvent.PlayerOptionPageDouble(
                    documentId, userRepository.currentProfile.id,
                    currentPage
                )
            )
        } else {
            Logger.debug("View Mode Single")
            analytics.handle(
                ReaderEvent.PlayerOptionPageSingle(
                    documentId, userRepository.currentProfile.id,
                    currentPage
                )
            )
        }
    }

    // This is the inverse of toModeCode and toDirectionCode. Code 2 maps to SWIPE or HORIZONTAL,
    // and every other code falls back to SCROLL or VERTICAL.
    private fun toScrollSettings(config: PdfPlayerConfig): Pair<ScrollMode, ScrollDirection> {
        val mode = if (config.scrollMode == 2) ScrollMode.SWIPE else ScrollMode.SCROLL
        val direction = if (config.scrollDirection == 2) ScrollDirection.HORIZONTAL else ScrollDirection.VERTICAL
        return mode to direction
    }

    // Marks the presenter as failed before telling the view. A later showPendingError can then
    // show this state again.
    private fun showErrorState() {
        hasFailed = true
        view?.hideToolbar()
        view?.closeView()
        view?.refreshPages()
    }

    private fun onDocumentDownloaded(downloadedDocument: DownloadedDocument) {
        this.downloadedDocument = downloadedDocument
        openPdf(downloadedDocument.fileMetaData.outputFile)
    }

    // Unlike showErrorState, this does not set hasFailed. hasAccessToDocument still returns true
    // afterwards, unless the user is on the trial.
    private fun showNetworkError() {
        view?.hideToolbar()
        view?.closeView()
        view?.showProgress()
    }

    // Shown only before the reader has started, so a reload during reading does not cover the open
    // pages.
    private fun showCover() {
        if (!isStarted) {
            view?.showCover(documentCover)
            view?.showLoadingError()
        }
    }

    // Fires once, remainingReadTime seconds after subscription. For example, 120 shows
    // registration two minutes later. A zero value completes almost at once.
    private fun startRemainingTimer(remainingReadTime: Long) {
        // Dispose the previous timer before starting a new one
        remainingTimeDisposable?.dispose()
        remainingTimeDisposable = Completable.complete()
            .delay(remainingReadTime, TimeUnit.SECONDS)
            .subscribeOn(computation())
            .observeOn(mainThread())
            .subscribeBy(onComplete = {
                viewDataRepository.emitActionRequest(ErrorCode.CANDYLAND_REGISTER.value)
                view?.showRegistration()
            })
    }

    // Disposes the previous subscription first, so repeated resumes do not stack several counters
    // and timers.
    private fun observeAccessState() {
        if (accessMode == AccessLevel.FULL_ACCESS)
            return
        accessStateDisposable?.dispose()
        accessStateDisposable = startReadingCounterInteractor.getSubscriptionState()
            .observeOn(mainThread())
            .subscribe({
                startRemainingTimer(it.remainingTime)
            }, {
                handleAccessError(ErrorMapper.map(it))
            })
    }

    // The stop request runs fire-and-forget. onErrorComplete swallows its errors, and its
    // disposable is not kept.
    private fun stopAccessObservers() {
        if (accessMode == AccessLevel.FULL_ACCESS)
            return
        accessStateDisposable?.dispose()
        remainingTimeDisposable?.dispose()
        stopReadingCounterInteractor.getNonSubscriptionState()
            .observeOn(mainThread())
            .ignoreElement()
            .onErrorComplete()
            .subscribe()
    }

    // Replaces fileMetaData with a copy whose progress state is ioError. This is the state
    // showDocument inspects on the next reload or config load.
    private fun updateDownloadProgress() {
        downloadedDocument?.fileMetaData?.run {
            downloadedDocument?.let {
                it.fileMetaData = copy(
                    downloadProgress = downloadProgress.copy(
                        state = DownloadState.ioError
                    )
                )
            }
        }
    }

    // Clears isStarted before stopAccessObservers, and isStarted is not checked there. The
    // counters therefore still stop unless the mode is FULL_ACCESS.
    private fun resetReadingState() {
        isStarted = false
        view?.hideProgress()
        stopAccessObservers()
        trackDocumentOpened()
        showErrorState()
    }

    // Gives retries a fresh count. When the connection is not validated, it shows the error
    // without touching the document. Otherwise it reuses the last resolved document, or fetches
    // the file when none exists.
    fun reload() {
        retryCount = 0
        if(!connectivityChecker.isValidated()) {
            showErrorState()
            return
        }
        showCover()
        showDocument(downloadedDocument)
    }

    // The page is saved on every pause, whether or not the reader started, so onResume can read it
    // back.
    override fun onPause() {
        super.onPause()
        saveCurrentPage()
        if (isStarted) {
            trackDocumentOpened()
            stopAccessObservers()
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume keeps initialPage; later ones re-read the page onPause saved.
        if (resumedBefore) currentPage = documentsRepository.getDocumentState(documentId)
        resumedBefore = true
        if (isStarted) {
            onViewResumed()
            observeAccessState()
        }
    }

    // The access mode and userFeatures are set before loadDocument, because loadDocument can reach
    // openPdf and observeAccessState.
    override fun attachView(view: ReaderView) {
        super.attachView(view)
        accessMode = getAccessModeInteractor.getAccessMode()
        connectivityChecker.addListener(this)
        viewDataRepository.setDocumentedId(documentId)
        userFeatures = userRepository.userFeatures
        showCover()
        loadDocument()
    }

    fun getBookmarksManager(): BookmarksRemoteSource {
        return bookmarksManager
    }

    open fun isLastPageSuggestionsEnabled(): Boolean {
        return lastPageSuggestionsEnabled
    }

    fun isConnected(): Boolean {
        return connectivityChecker.isValidated()
    }

    // Both conditions must hold. A trial user, or any earlier showErrorState, makes this return
    // false.
    fun hasAccessToDocument(): Boolean {
        return !userRepository.user.isCandylandTrial() && !hasFailed
    }

    // Reverses the registrations made in attachView.
    override fun detachView() {
        super.detachView()
        viewDataRepository.setDocumentedId(null)
        connectivityChecker.removeListener(this)
    }

    // Asks the view to reload on every change, whether the device went online or offline.
    override fun onConnectivityChanged(connected: Boolean) {
        view?.reloadDocument()
    }

    // Only records analytics. Bookmarks themselves are stored through getBookmarksManager.
    fun addBookmark(bookmarkedPage: Int) {
        analytics.handle(ReaderEvent.BookmarkSelect(bookmarkedPage))
    }

    // Marks the download as failed, then retries config loading while a view is attached. With no
    // view it only records the error state.
    fun onReaderClosed() {
        if (isStarted) {
            stopAccessObservers()
            trackDocumentOpened()
        }
        isStarted = false
        updateDownloadProgress()
        if(view != null)
            retryLoadConfig()
        else showErrorState()
    }

    // Access observers and resume tracking start only on the transition from not started to
    // started. A repeated open while reading skips them.
    fun onReaderOpened() {
        hasFailed = false
        view?.hideToolbar()
        view?.closeView()
        if (!isStarted) {
            observeAccessState()
            onViewResumed()
        }
        isStarted = true
    }

    // Suggestions are requested each time a last page is reported, even when the page itself has
    // not changed.
    fun onPageScrolled(newPage: Int, pageCount: Int) {
        val isLastPage = isLastPage(newPage, pageCount)
        if (isLastPage)
            loadLastPageSuggestions()
        onPageChanged(newPage, pageCount, isLastPage)
    }

    fun showPendingError() {
        if (hasFailed)
            showErrorState()
    }

    // The documentId parameter hides the field, so the LastPageClose event carries the id of the
    // document being opened.
    fun openSearchResult(documentId: String, groupName: String) {
        analytics.handle(
            ReaderEvent.LastPageClose(
                documentId,
                userRepository.currentProfile.id
            )
        )
        view?.openMagazine(documentId, groupName)
    }

    // The currentPage parameter hides the field and is used only for tracking. Choosing the
    // direction already in use does nothing.
    fun setScrollDirection(newScrollDirection: ScrollDirection, currentPage: Int) {
        val directionCode = toDirectionCode(newScrollDirection)
        if (directionCode == playerConfig.scrollDirection) return
        val config = playerConfig.copy(
            scrollDirection = directionCode
        )
        trackScrollDirection(directionCode, currentPage)
        updatePlayerConfig(config)
    }

    fun setScrollMode(newScrollMode: ScrollMode, currentPage: Int) {
        val modeCode = toModeCode(newScrollMode)
        if (modeCode == playerConfig.scrollMode) return
        val config = playerConfig.copy(
            scrollMode = modeCode
        )
        trackScrollMode(modeCode, currentPage)
        updatePlayerConfig(config)
    }

    private fun toDirectionCode(direction: ScrollDirection): Int = when (direction) {
        ScrollDirection.HORIZONTAL -> 2
        ScrollDirection.VERTICAL -> 1
    }

    private fun toModeCode(mode: ScrollMode): Int = when (mode) {
        ScrollMode.SWIPE -> 2
        ScrollMode.SCROLL -> 1
    }

    // The toolbar stays visible while loading. showSearchResults hides it on success. On error,
    // the suggestions fall back to loadLastPage.
    private fun loadLastPageSuggestions() {
        view?.setToolbarVisible(true)
        searchRepository.fetchItems(documentId)
            .observeOn(mainThread())
            .subscribeBy(
                onSuccess = { showSearchResults(it) },
                onError = { loadLastPage() }
            ).addTo(disposables)
    }

    // An empty list is treated like a failure and shows the error message instead of results.
    private fun showSearchResults(data: List<SearchItem>) {
        view?.setToolbarVisible(false)
        if (data.isEmpty())
            view?.showErrorMessage()
        else view?.showSearchResults(data)
    }

    // The page must equal pageCount or be one below it. For example, with pageCount 10 both 9 and
    // 10 count, while 8 does not. The result is always false when suggestions are disabled.
    private fun isLastPage(page: Int, pageCount: Int): Boolean {
        return (page == pageCount || page + 1 == pageCount) && isLastPageSuggestionsEnabled()
    }

    // Unwraps the Optional. A null value goes to loadDocumentFile through the other overload.
    private fun showDocument(result: Optional<DownloadedDocument>) {
        showDocument(result.getValue())
    }

    // Store errors become an empty Optional. A failed lookup therefore falls through to fetching a
    // temporary file instead of stopping.
    private fun loadDocument() {
        val document : Single<Optional<DownloadedDocument>> = documentsRepository.observeDocument(documentId, documentUrl)
            .observeOn(mainThread())
            .onErrorReturn { emptyResultOnError(it) }
        document.subscribeBy(onSuccess = { showDocument(it) })
            .addTo(disposables)
    }

    // The throwable is ignored, so every lookup error is treated as "no stored document".
    private fun emptyResultOnError(it: Throwable): Optional<DownloadedDocument> {
        return Optional(null)
    }

    // This is the fallback source for last-page items. Its failure is only logged and shown as a
    // message; it does not trigger showErrorState.
    private fun loadLastPage() {
        searchRepository.fetchDocument(documentId)
            .observeOn(mainThread())
            .subscribeBy(
                onSuccess = { showSearchResults(it.items) },
                onError = {
                    Logger.error("Last page magazines loading failed with error: ${it.localizedMessage}")
                    view?.setToolbarVisible(false)
                    view?.showErrorMessage()
                }
            ).addTo(disposables)
    }

    // Fetches on the io scheduler and opens the PDF on the main thread. It does not update
    // downloadedDocument.
    private fun loadDocumentFile() {
        getTemporaryDownloadFileInteractor.fetchDocumentFile(documentId, documentUrl)
            .subscribeOn(io())
            .observeOn(mainThread())
            .subscribe({ openPdf(it) }, { handleError(it) })
            .addTo(disposables)
    }

    // When offline, it shows the error directly without retrying. Once the cookie and document
    // load completes, it opens the last resolved document again.
    private fun loadPlayerConfig() {
        if (!connectivityChecker.isValidated()) {
            showErrorState()
            return
        }
        updateCookiesInteractor.loadMagazineDocument(documentId)
            .subscribeOn(io())
            .observeOn(mainThread())
            .subscribeBy(
                onError = { retryLoadConfig() },
                onComplete = { showDocument(downloadedDocument) }
            ).addTo(disposables)
    }
}
