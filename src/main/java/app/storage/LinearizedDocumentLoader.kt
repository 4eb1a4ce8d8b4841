/*
 * Loads a linearized document in steps while a range downloader fills a local file. load stores
 * the request and starts a coroutine that fetches the first 1024 bytes. It then calls
 * loadNextDocSegment repeatedly: after each range fetched through a, loadRange calls
 * loadNextSegment again. When that call returns false, the document is opened and reported, and
 * page checking begins for the page that NearestPageFinder picks. Each block runs under one mutex
 * on a Default-dispatcher scope, and most listener calls switch to the Main dispatcher.
 */
package app.storage

import android.os.ParcelFileDescriptor
import android.util.Log
import app.progress.isPositive
import app.progress2.DownloadProgress
import com.shockwave.pdfium.PdfiumCore
import com.shockwave.pdfium.a_2
import com.shockwave.pdfium.c_2
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CancellationException
import javax.crypto.SecretKey
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The a, b and c overrides read downloader, which only startLoading assigns. A call to c before
 * load has run its first block throws UninitializedPropertyAccessException.
 */
class LinearizedDocumentLoader(
    private val core: PdfiumCore,
    private val byteRangeDao: ByteRangeDao,
    private val downloadMode: DownloadSourceBase,
) : PdfiumCore.a_2 {

    /**
     * Methods are called on the Main dispatcher, except that onLoadError can also come from the
     * exception handler on the thread of the failing coroutine.
     */
    interface DocumentLoadListener {
        fun onLoadProgress(progress: DownloadProgress)
        fun onLoadError(e: Exception)
        fun onDocumentLoaded(document: c_2)
        fun onLoadComplete(progress: DownloadProgress)
        fun onPageDownloaded(page: Int)
    }

    /**
     * Receives throwables that launchGuarded does not catch, such as Errors that are not
     * Exceptions, and wraps each one in an Exception for the listener.
     */
    private val exceptionHandler = object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.d(TAG, "Exception caught in handler: $exception")
            callback?.onLoadError(Exception(exception))
        }
    }

    private val coroutineScope = CoroutineScope(
        Dispatchers.Default +
                CoroutineName("LinearizedDocumentLoader") +
                exceptionHandler
    )

    private lateinit var document: c_2
    private lateinit var availObject: a_2
    private lateinit var downloader: RangeDownloader
    /**
     * Pages already reported through onPageDownloaded. markPageDownloaded keeps duplicates out,
     * and lookups scan the list linearly.
     */
    private val downloadedPages = mutableListOf<Int>()


    /**
     * -1 means no page is being pursued. load overwrites it with startingPage, so it becomes -1
     * only when selectPage gets -1 from resolvePage, or when load is given -1.
     */
    private var currentPage = -1
    private var startingPage = 0
    private var documentLoaded = false
    private var loadingComplete = false
    private var pageCount = 0

    private lateinit var url: String
    private var callback: DocumentLoadListener? = null
    private var password: String = ""
    private var secretKey: SecretKey? = null
    private lateinit var file: File
    private lateinit var headers: Map<String, String>


    /**
     * True when the document is open but page selection has stopped at -1; navigateToPage uses it
     * to restart selection.
     */
    private val isAwaitingFirstPage: Boolean
        get() = documentLoaded && currentPage == -1

    private val mutex = Mutex()

    init {
        core.setDocAvailCallback(this)
    }

    /**
     * Collects the whole flow, passing each item to handleProgress, and returns how many items
     * were emitted; callers stop when the count is not positive.
     */
    private suspend fun countProgress(flow: Flow<DownloadProgress>): Int {
        var chunkCount = 0
        flow.collect { progress ->
            chunkCount++
            handleProgress(progress)
        }
        return chunkCount
    }

    private suspend fun openAndNotify() {
        openDocument()
        notifyDocumentLoaded()
    }

    /**
     * A true result ends this call, and loadRange re-enters this method after its next fetch. A
     * false result opens the document, reports it and starts page checking.
     */
    private suspend fun loadNextSegment() {
        val segmentResult = core.loadNextDocSegment(availObject)

        if (segmentResult) return

        openAndNotify()
        checkPageAvailability()
    }

    // Runs the block while holding the mutex; cancellations go to onCancel, other errors to onError.
    private fun launchGuarded(
        scope: CoroutineScope,
        mutex: Mutex,
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        onError: suspend (Exception) -> Unit,
        onCancel: suspend () -> Unit,
        block: suspend CoroutineScope.() -> Unit,
    ) = scope.launch(context, start) {
        // The shared fields are read and written only inside this lock, so blocks from
        // startLoading, the overrides and navigateToPage never interleave.
        mutex.withLock {
            try {
                block()
            } catch (e: Exception) {
                // Cancellation is caught here as well, so cancelling the scope tears down the
                // availability object instead of reporting an error.
                if (e !is CancellationException) {
                    onError(e)
                } else {
                    onCancel()
                }
            }
        }
    }

    /**
     * Guards destroyAvaliabilityObject against a second call, for example when both onCancel and
     * cancelLoading reach it.
     */
    private var availObjectDestroyed = false

    private fun destroyAvailObject() {
        if (this::availObject.isInitialized && !availObjectDestroyed) {
            availObjectDestroyed = true
            core.destroyAvaliabilityObject(availObject)
        }
    }

    /**
     * Order matters: downloader must exist before createAvailObject reads totalLength, and
     * availObject must exist before loadHeader, which ends in loadNextSegment.
     */
    private fun startLoading() = launchGuarded(
        scope = coroutineScope,
        mutex = mutex,
        onError = {
            notifyLoadError(it)
        },
        onCancel = {
            destroyAvailObject()
        },
        block = {
            val fd = file.openParcelFileDescriptor()

            downloader = RangeDownloader(
                dao = byteRangeDao,
                url = url,
                headers = headers,
                file = file,
                key = secretKey,
            )

            availObject = core.createAvailObject(
                fd,
                downloader.totalLength,
            )

            loadHeader()
        }
    )

    private suspend fun onPageAvailable() {
        Log.i(TAG, "Page $currentPage is available.")

        markPageDownloaded()
        selectPage()
    }

    /**
     * Each time a page arrives, the page is chosen again from startingPage by a finder that is
     * given isPageDownloaded. A -1 result ends the chain until navigateToPage restarts it.
     */
    private suspend fun selectPage() {
        currentPage = resolvePage(startingPage)

        if (currentPage != -1) {
            checkPageAvailability()
        }
    }

    private suspend fun notifyPageDownloaded() {
        withContext(Dispatchers.Main) {
            callback?.onPageDownloaded(currentPage)
        }
    }


    /**
     * Handles b requests: once the range is fetched, page checking resumes instead of document
     * segment loading.
     */
    private suspend fun loadRangeIfNeeded(offset: Long, size: Long) {
        val progressFlow = downloader.fetchRange(offset, size)
        val chunkCount = countProgress(progressFlow)

        if (!chunkCount.isPositive()) return

        checkPageAvailability()
    }

    /**
     * The page is resolved again on each pass, so a startingPage set by navigateToPage takes
     * effect mid-download; a -1 result keeps the previous currentPage. When the page is not ready,
     * loadNextPageSegment is called and this pass ends. loadRangeIfNeeded calls back into this
     * method after its next fetch.
     */
    private suspend fun checkPageAvailability() {
        val requestedPage = resolvePage(startingPage)

        if (requestedPage != -1 && currentPage != requestedPage) {
            Log.d(TAG, "Page is changed from $currentPage to $requestedPage")
            currentPage = requestedPage
        }

        val pageReady = core.isPageAvailable(
            availObject,
            currentPage
        )

        if (!pageReady) {
            Log.d(TAG, "Page is not available continue to load $currentPage")
            core.loadNextPageSegment(availObject, currentPage)
            return
        }

        onPageAvailable()
    }

    /**
     * pageCount is 0 until this runs, so every NearestPageFinder built before the document opens
     * sees zero pages.
     */
    private fun openDocument() {
        document = core.getDocument(
            availObject,
            password
        )
        pageCount = core.getPageCount(document)
        documentLoaded = true
    }

    private fun resolvePage(
        requestedPage: Int,
    ): Int {
        // A new finder is built on each call so it always uses the current pageCount.
        return NearestPageFinder(
            mode = downloadMode,
            documentPagesCount = pageCount,
            isPageDownloaded = this::isPageDownloaded,
        ).findPage(requestedPage)
    }

    /**
     * Returns at once. The fetch runs later under the mutex and then resumes document segment
     * loading.
     */
    override fun a(offset: Long, size: Long) {
        launchGuarded(
            scope = coroutineScope,
            mutex = mutex,
            onError = {
                notifyLoadError(it)
            },
            onCancel = {
                destroyAvailObject()
            },
            block = {
                loadRange(offset, size)
            }
        )
    }

    private suspend fun loadRange(offset: Long, size: Long) {
        val progressFlow = downloader.fetchRange(offset, size)

        val chunkCount = countProgress(progressFlow)

        if (!chunkCount.isPositive()) return
        loadNextSegment()
    }

    override fun b(offset: Long, size: Long) {
        launchGuarded(
            scope = coroutineScope,
            mutex = mutex,
            onError = {
                notifyLoadError(it)
            },
            onCancel = {
                destroyAvailObject()
            },
            block = {
                loadRangeIfNeeded(offset, size)
            }
        )
    }

    /**
     * Answers synchronously, outside the mutex, straight from the downloader's record of fetched
     * ranges.
     */
    override fun c(offset: Long, size: Long): Boolean {
        return downloader.isRangeDownloaded(
            offset,
            size,
        )
    }

    /**
     * Fetches bytes 0 to 1023 before any segment request. Unlike loadRange, it moves on to
     * loadNextSegment even if the flow emitted nothing.
     */
    private suspend fun loadHeader() {
        val progressFlow = downloader.fetchRange(
            offset = 0,
            size = 1024,
        )
        collectProgress(progressFlow)
        loadNextSegment()
    }

    private fun isPageDownloaded(centerPage: Int): Boolean = downloadedPages.contains(centerPage)

    /**
     * Reports each page only once; a page that is resolved again after navigation is not announced
     * a second time.
     */
    private suspend fun markPageDownloaded() {
        if (!isPageDownloaded(currentPage)) {
            Log.i(TAG, "Page is downloaded $currentPage")
            downloadedPages.add(currentPage)
            notifyPageDownloaded()
        }
    }

    private suspend fun collectProgress(flow: Flow<DownloadProgress>) {
        flow.collect { progress ->
            handleProgress(progress)
        }
    }

    private suspend fun notifyDocumentLoaded() {
        withContext(Dispatchers.Main) {
            callback?.onDocumentLoaded(document)
        }
    }

    private suspend fun notifyLoadError(e: Exception) {
        withContext(Dispatchers.Main) {
            callback?.onLoadError(e)
        }
    }

    /**
     * Example: 4096 of 4096 bytes goes to onLoadComplete, while 1024 of 4096 goes to
     * onLoadProgress.
     */
    private suspend fun handleProgress(progress: DownloadProgress) = withContext(Dispatchers.Main) {
        // Progress whose bytes equal its total counts as finished. It is reported through onLoadComplete
        // instead of onLoadProgress.
        if (progress.bytes == progress.total) {
            loadingComplete = true
            callback?.onLoadComplete(progress)
            return@withContext
        }

        callback?.onLoadProgress(progress)
    }

    /**
     * The scope is cancelled first, so destroyAvailObject is launched in a separate scope. It
     * waits for the mutex, so it does not destroy the object while a running block holds the lock.
     * Blocks launched on a cancelled scope never run, so this instance cannot start another load.
     */
    fun cancelLoading() {
        coroutineScope.cancel()
        CoroutineScope(Dispatchers.Default).launch {
            mutex.withLock { destroyAvailObject() }
        }
    }

    fun isLoadingComplete(): Boolean = loadingComplete

    /**
     * During a page download this only changes startingPage, which checkPageAvailability picks up
     * on its next pass. When selection has stopped at -1, selectPage restarts it.
     */
    fun navigateToPage(page: Int) {
        launchGuarded(
            scope = coroutineScope,
            mutex = mutex,
            onError = {
                notifyLoadError(it)
            },
            onCancel = {
                destroyAvailObject()
            },
            block = {
                startingPage = page

                if (isAwaitingFirstPage) {
                    selectPage()
                }
            }
        )
    }

    /**
     * currentPage starts at startingPage, so the first check has a page to test even when
     * resolvePage returns -1. This sets fields without taking the mutex, before the first block is
     * launched.
     */
    fun load(
        url: String,
        headers: Map<String, String>,
        file: File,
        startingPage: Int,
        password: String,
        secretKey: SecretKey?,
        callback: DocumentLoadListener,
    ) {
        this.url = url
        this.headers = headers
        this.file = file
        this.currentPage = startingPage
        this.startingPage = startingPage
        this.password = password
        this.secretKey = secretKey
        this.callback = callback

        startLoading()
    }

    /**
     * Loading keeps running; later notifications find a null callback and are dropped.
     */
    fun clearCallback() {
        this.callback = null
    }

    companion object {
        private val TAG = LinearizedDocumentLoader::class.java.simpleName
    }
}

/**
 * Opened for reading and writing, and created when missing, because the download writes the file
 * while the document reads it.
 */
private fun File.openParcelFileDescriptor(): ParcelFileDescriptor =
    ParcelFileDescriptor.open(this, ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE)
