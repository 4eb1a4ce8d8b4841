/*
 * Coordinates PDF downloads: a queue of background whole-file downloads, and one linearized
 * download that opens a document page by page through Pdfium. Each queued source maps to a holder
 * of its progress listener and running job. startNextPending starts a job only when no other job
 * is active. Each job first fetches metadata (details, search text, elements, thumbnails) and then
 * streams byte ranges with RangeDownloader. A linearized request loads the same metadata, cancels
 * running queue jobs when its own source is queued, and reports pages and the opened document
 * through DownloadCallback. Changes to the queue and to activeDownload go through one Mutex on an
 * IO scope, and completion is judged from chunk records kept in ByteRangeDao per absolute file
 * path.
 */
package com.github.barteksc.pdfviewer

import android.util.Log
import app.elements.ElementsLoader
import app.elements.SearchLoader
import app.keyboard.DirectoryUtils
import app.progress2.DownloadProgress
import app.progress2.ProgressListener
import app.storage.ByteRangeDao
import app.storage.ChunkStatus
import app.storage.EncryptedFileStore
import app.storage.LimitedMode
import app.storage.LinearizedDocumentLoader
import app.storage.RangeDownloader
import app.storage.UnlimitedMode
import app.ui.launchWithMutex
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import com.shockwave.pdfium.c_2
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import pdf.source.AbstractDocumentSource
import pdf.source.LinearizedDocumentSource
import pdf.thumbnail.ThumbnailGenerator

/**
 * Every metadata loader is given the store. byteRangeDao records, per file path, the total length,
 * the finished chunk indices and the last-modified time that decide whether a file is complete.
 */
class PdfiumDownloadManager(
    private val fileLoader: EncryptedFileStore,
    private val byteRangeDao: ByteRangeDao
) {

    companion object {
        const val TAG = "PdfiumDownloadManager"
        /**
         * Passed to LimitedMode when the linearized source is not in the queue; a queued source
         * instead gets UnlimitedMode after the queue's running jobs are stopped.
         */
        const val MAXIMUM_CONCURENT_DOWNLOADS = 5
    }

    /**
     * The source and loader of the one linearized download. It is set only after its metadata has
     * loaded, and cleared on error or by stopLinearizedDownload but not on success, so a finished
     * download still makes linearizedDownload return early until it is stopped.
     */
    private var activeDownload: Pair<AbstractDocumentSource, LinearizedDocumentLoader?>? = null

    interface DownloadCallback {
        fun onPageLoaded(page: Int)
        fun onError(exception: Exception)
        fun onDocumentLoaded(pdfDocument: PdfDocument, metaData: MetaData)
    }

    /**
     * Guards tasks and activeDownload across the public entry points. startTask also holds it
     * while loading metadata, so metadata fetches do not overlap with each other or with queue
     * changes made under it.
     */
    private val mutex = Mutex()
    private val scope = CoroutineScope(Dispatchers.IO + CoroutineName(TAG))
    /**
     * Queue keyed by source: an entry with a null job is pending, one with an active job is
     * running, and an entry stays until its download finishes, fails or is cancelled.
     */
    private val tasks = ConcurrentHashMap<LinearizedDocumentSource, CallbackJobHolder>()

    /**
     * Example: if chunkCount of the stored length is 4, then four stored indices plus a file
     * timestamp equal to the stored one give true, while three indices, a touched file or a
     * missing file give false. An empty index set is rejected even when the expected count would
     * be zero.
     */
    private fun isDownloadComplete(file: File): Boolean {
        val stored = byteRangeDao.getTotalLength(file.absolutePath)
        val done = byteRangeDao.getChunkIndices(file.absolutePath)
        val indices = RangeDownloader.chunkCount(stored)
        val modified = byteRangeDao.getLastModified(file.absolutePath)
        return file.exists() && file.lastModified() == modified && done.isNotEmpty() && done.size == indices
    }

    private fun CallbackJobHolder.hasNoJob() = job == null

    // true unless this is the active linearized download and it is still loading
    private fun AbstractDocumentSource.isCurrentSource()
            = this != activeDownload?.first || activeDownload?.second?.isLoadingComplete() == true

    private fun AbstractDocumentSource.isNotQueued() = !this.isQueued()

    private fun AbstractDocumentSource.isQueued() = tasks.containsKey(this)

    private suspend fun loadDetails(source: LinearizedDocumentSource) = coroutineScope {
        Log.d(TAG, "meta job: loadDetails, isActive=$isActive")
        DocumentDetailsLoader(
            source.detailsUrl,
            source.outputDir,
            fileLoader,
            source.headers,
            source.secretKey
        ).getDetails()
    }

    private suspend fun loadElements(source: LinearizedDocumentSource, details: DocumentDetails) =
        coroutineScope {
            Log.d(TAG, "meta job: loadElements")
            ElementsLoader(
                details.elementsUrl,
                source.outputDir,
                fileLoader,
                source.headers,
                source.secretKey
            ).load()
        }

    /**
     * Each progress value emitted by the range download flow goes to onFileProgress, which calls
     * onComplete once bytes reach total. Failures are logged and rethrown so startTask can report
     * them.
     */
    private suspend fun runFileJob(source: LinearizedDocumentSource, onComplete: () -> Unit) =
        coroutineScope {
            try {
                Log.d(TAG, "file job started")
                RangeDownloader(
                    byteRangeDao,
                    source.url,
                    source.headers,
                    source.output,
                    source.secretKey
                ).downloadAll().collect { currentProgress ->
                    onFileProgress(source, currentProgress, onComplete)
                }
            } catch (e: Exception) {
                Log.e(TAG, "file job error: $e")
                throw e
            }
        }

    /**
     * Details are fetched first because search text, elements and thumbnails all take their URLs
     * or page count from them. Any failure stops the remaining steps and is rethrown after
     * logging.
     */
    private suspend fun loadMetaData(source: LinearizedDocumentSource): MetaData {
        try {
            Log.d(TAG, "meta job started")
            prepareDirectory(source.output)
            val details = loadDetails(source)
            val search = loadSearchText(source, details)
            val elements = loadElements(source, details)
            // Only the prepared images are kept; the file name in the first half of the pair is
            // dropped.
            val (_, images) = loadThumbnails(source, details)
            return MetaData(
                documentDetails = details, searchText = search, elements = elements, thumbnailsDir = images
            )
        } catch (e: Exception) {
            Log.e(TAG, "meta job error: $e")
            e.printStackTrace()
            throw e
        }
    }

    private suspend fun loadSearchText(source: LinearizedDocumentSource, details: DocumentDetails) =
        coroutineScope {
            Log.d(TAG, "meta job: loadSearchText, isActive=$isActive")
            SearchLoader(
                details.searchUrl,
                source.outputDir,
                fileLoader,
                source.headers,
                source.secretKey
            ).load()
        }

    private suspend fun loadThumbnails(
        source: LinearizedDocumentSource,
        details: DocumentDetails
    ) = coroutineScope {
        Log.d(TAG, "meta job: loadThumbnails")
        ThumbnailGenerator(
            details.pageCount, source.outputDir, fileLoader, source.headers, source.secretKey
        ).prepareImages(details.thumbnailsUrls).let { source.output.name to it }
    }

    /**
     * Completion means bytes == total. The callback is captured before onComplete removes the
     * entry, so onFinished still reaches it. A source that is no longer in tasks gets nothing, and
     * onComplete does not run either.
     */
    private fun onFileProgress(
        source: AbstractDocumentSource,
        progress: DownloadProgress,
        onComplete: (() -> Unit)?
    ) {
        tasks[source]?.callback?.run {
            if (progress.bytes == progress.total) {
                Log.d(TAG, "file job on Complete")
                onComplete?.invoke()
                onFinished(progress)
            } else {
                Log.d(TAG, "file job on progress change $progress")
                onStarted(progress)
            }
        }
    }

    /**
     * Used for linearized failures. It tears down the active loader, lets the queued entry for the
     * same source report onFailed and leaves the queue, then schedules the next pending entry in a
     * separate coroutine before telling the viewer callback.
     */
    private fun onFileError(source: AbstractDocumentSource, callback: DownloadCallback, e: Exception) {
        Log.e(TAG, "linearized download error $source $e, removing task from queue")
        // Clean up linearized download state before propagating
        activeDownload?.second?.cancelLoading()
        activeDownload?.second?.clearCallback()
        activeDownload = null
        tasks[source]?.callback?.onFailed(e)
        tasks.remove(source)
        scope.launchWithMutex(mutex) { startNextPending(this) }
        callback.onError(e)
    }

    /**
     * Does nothing while any entry is running; otherwise starts the first entry that has no job.
     * Entries whose job ended without being cleared are skipped.
     */
    private fun startNextPending(scope: CoroutineScope) {
        // While the linearized source is itself still queued, the queue stays paused until that
        // entry is removed on completion or error.
        if (activeDownload?.first?.isQueued() == true) return
        if (tasks.values.any { it.isJobActive() }) return
        // Iteration order of the ConcurrentHashMap decides which pending entry goes next, so start
        // order need not match the order of download calls.
        for ((task, callbackJob) in tasks) {
            if (callbackJob.hasNoJob()) {
                startTask(scope, task, callbackJob)
                break
            }
        }
    }

    private fun prepareDirectory(output: File) {
        Log.d(TAG, "meta job: prepareDirectory")
        DirectoryUtils.ensureDirectory(output)!!
    }

    private fun CallbackJobHolder.clearJob() {
        job = null
    }

    /**
     * The job first loads metadata under the mutex, then downloads the file. On normal completion
     * the entry is removed and the next one is started in a fresh coroutine launched with the
     * shared mutex.
     */
    private fun startTask(
        scope: CoroutineScope, source: LinearizedDocumentSource, callbackJob: CallbackJobHolder
    ) {
        callbackJob.job = scope.launch {
            try {
                coroutineScope {
                    Log.i(TAG, "download task started : $source")
                    mutex.withLock { loadMetaData(source) }
                    runFileJob(source) {
                        scope.launchWithMutex(mutex) {
                            Log.i(TAG, "download task finished : $source, removing task from queue")
                            tasks.remove(source)
                            Log.d(TAG, "download task searching for next available task, items count in queue: ${tasks.size}")
                            startNextPending(this)
                        }
                    }
                }
            } catch (e: Exception) {
                // Cancellation, from cancelDownload or from a linearized download taking priority,
                // only logs and leaves the entry in place, so a cleared job can be restarted
                // later. Any other failure reports onFailed, drops the entry and moves on.
                if (e !is CancellationException) {
                    Log.e(TAG, "download task error ${source} $e, removing task from queue")
                    tasks[source]?.callback?.onFailed(e)
                    tasks.remove(source)
                    Log.d(TAG, "download task searching for next available task, items count in queue: ${tasks.size}")
                    startNextPending(this)
                } else {
                    Log.e(TAG, "download task canceled ${source} $e")
                }
            }
        }
    }

    private fun putTaskEntry(source: LinearizedDocumentSource, callback: ProgressListener) {
        tasks[source] = CallbackJobHolder(callback, null)
    }

    /**
     * Waits for the job to finish cancelling, so its catch block has run before the caller changes
     * the entry.
     */
    private suspend fun cancelTask(callbackJob: CallbackJobHolder) {
        callbackJob.job?.cancelAndJoin()
    }

    /**
     * Sources absent from tasks are ignored, so repeated cancels have no further effect.
     */
    private suspend fun removeFinishedSource(source: AbstractDocumentSource) {
        tasks[source]?.let {
            cancelTask(it)
            tasks.remove(source)
        }
    }

    private fun CallbackJobHolder.isJobActive(): Boolean = job?.isActive == true

    /**
     * Ready means three things: the source is not queued, it is not the still-loading linearized
     * download, and its stored chunk record matches the file on disk.
     */
    suspend fun isDownloadReady(source: AbstractDocumentSource): Boolean = mutex.withLock {
        source.isNotQueued() && source.isCurrentSource() && isDownloadComplete(source.output)
    }

    /**
     * Forwards the page to the linearized loader; without an active download the call does
     * nothing.
     */
    fun setCurrentPage(page: Int) {
        scope.launchWithMutex(mutex) {
            activeDownload?.second?.navigateToPage(page)
        }
    }

    /**
     * When the file is not already ready, this records its current length as fully downloaded.
     * Every planned chunk is marked DONE and saved with the file's timestamp, so later
     * isDownloadComplete checks can pass for this file.
     */
    fun persistByteRanges(source: AbstractDocumentSource) {
        scope.launch {
            if (!isDownloadReady(source)) {
                val completedFile = source.output
                val knownLength = completedFile.length()
                // all chunks are done
                val chunks = RangeDownloader.planChunks(knownLength, downloadStatus = ChunkStatus.DONE)
                val loadedIndices = chunks.map { it.index }.toSet()
                byteRangeDao.save(
                    completedFile.absolutePath,
                    knownLength,
                    completedFile.lastModified(),
                    loadedIndices
                )
            }
        }
    }

    /**
     * Only one linearized download runs at a time; a second call while activeDownload is set exits
     * without calling back. Errors, whether from the loader or from any step here, go through
     * onFileError and reach callback.onError.
     */
    fun linearizedDownload(
        source: LinearizedDocumentSource,
        startingPage: Int,
        core: PdfiumCore,
        callback: DownloadCallback,
    ) {
        scope.launchWithMutex(mutex) {

            try {
                if (this@PdfiumDownloadManager.activeDownload != null) {
                    Log.d(TAG, "linearized download started already, exiting. current download: ${activeDownload?.first}, requested: $source")
                    return@launchWithMutex
                }

                Log.d(TAG, "linearized download: $source")

                // Example: opening a source that was never passed to download gives LimitedMode(5)
                // and leaves queued jobs running. Opening a queued source cancels its running
                // queue job and any other, clears their jobs so they count as pending again, and
                // uses UnlimitedMode.
                val limit =
                    if (!source.isQueued()) {
                        Log.d(TAG, "linearized download: not in download queue")
                        LimitedMode(MAXIMUM_CONCURENT_DOWNLOADS)
                    } else {
                        Log.d(TAG, "linearized download: found in download queue, searching active tasks to stop")
                        // stop all running tasks, if there is needed linearized download priority
                        tasks.forEach {
                            if (it.value.isJobActive()) {
                                Log.d(TAG, "linearized download: stop active task: ${it.key.url}")
                                cancelTask(it.value)
                                it.value.clearJob()
                                Log.d(TAG, "linearized download: stopped active task ${it.key.url}")
                            }
                        }
                        UnlimitedMode
                    }

                // download only fot current meta file data
                val meta = loadMetaData(source)

                val loader = LinearizedDocumentLoader(core, byteRangeDao, limit)

                // Stored before load starts so setCurrentPage, isCurrentSource and
                // stopLinearizedDownload can reach this loader.
                activeDownload = source to loader

                loader.load(
                    source.url,
                    source.headers,
                    source.output,
                    startingPage,
                    source.password ?: "",
                    source.secretKey,
                    object : LinearizedDocumentLoader.DocumentLoadListener {
                        override fun onPageDownloaded(pageIndex: Int) {
                            Log.i(TAG, "linearized download page loaded: $pageIndex")
                            callback.onPageLoaded(pageIndex)
                        }

                        override fun onLoadProgress(progress: DownloadProgress) {
                            Log.d(
                                TAG, "linearized download progress update: $progress"
                            )
                            // ignore this call if not in download queue
                            tasks[source]?.callback?.onStarted(progress)
                        }

                        override fun onLoadComplete(progress: DownloadProgress) {
                            Log.i(
                                TAG, "linearized download finished"
                            )
                            // Sources opened without being queued get no progress or finish
                            // notice. The callback is cleared before the queue resumes, and
                            // because this source is no longer queued, startNextPending can
                            // restart the jobs cleared above.
                            if (source.isQueued()) {
                                // only if queued, notify
                                Log.d(TAG, "linearized download : $source, removing task from queue")
                                tasks[source]?.callback?.onFinished(progress)
                                tasks.remove(source)
                                // clear callback before start next
                                activeDownload?.second?.clearCallback()
                                // resume all other stopped active tasks, if any
                                Log.d(TAG, "linearized download searching for next available task, items count in queue: ${tasks.size}")
                                startNextPending(this@launchWithMutex)
                            }
                        }

                        override fun onLoadError(e: Exception) {
                            onFileError(source, callback, e)
                        }

                        override fun onDocumentLoaded(document: c_2) {
                            // the core opens every document as a PdfDocument
                            callback.onDocumentLoaded(document as PdfDocument, meta)
                        }
                    })

            } catch (e: Exception) {
                // Errors thrown before or during load setup are passed to onFileError on the main
                // thread.
                withContext(Dispatchers.Main) {
                    onFileError(source, callback, e)
                }
            }
        }
    }

    /**
     * Cancels the loader and clears activeDownload so a new linearizedDownload can start, then
     * resumes the queue. When no linearized download is set, it only logs.
     */
    fun stopLinearizedDownload() {
        scope.launchWithMutex(mutex) {
            try {
                activeDownload?.let {
                    Log.d(TAG, "stop linearized download")
                    it.second?.cancelLoading()
                    it.second?.clearCallback()
                    activeDownload = null
                    // resume pending tasks, if any
                    startNextPending(this)
                }
                Log.d(TAG, "stop linearized download: end")
            } catch (e: Exception) {
                Log.e(TAG, "stop linearized download:  error $e")
                e.printStackTrace()
            }
        }
    }

    /**
     * Copies the chunk record of oldFile to newFile's path without touching either file; the old
     * record is left in place.
     */
    fun transferByteRanges(oldFile: File, newFile: File) {
        scope.launchWithMutex(mutex) {
            // unlocked byte ranges kept by key - filepath
            val lastModified = byteRangeDao.getLastModified(oldFile.absolutePath)
            val length = byteRangeDao.getTotalLength(oldFile.absolutePath)
            val indices = byteRangeDao.getChunkIndices(oldFile.absolutePath)
            byteRangeDao.save(newFile.absolutePath, length, lastModified, indices.toSet())
        }
    }

    /**
     * Cancels and waits for the source's job, drops its entry, then starts the next pending entry.
     */
    fun cancelDownload(source: AbstractDocumentSource) {
        scope.launchWithMutex(mutex) {
            try {
                Log.d(TAG, "cancelDownload: $source")
                removeFinishedSource(source)
                Log.d(TAG, "cancelDownload: searching for next available task, items count in queue: ${tasks.size}")
                startNextPending(this)
            } catch (e: Exception) {
                Log.e(TAG, "cancelDownload error $source $e")
                e.printStackTrace()
            }
        }
    }

    /**
     * Adding a source that is already queued has no effect, so its first listener stays
     * registered.
     */
    fun download(source: LinearizedDocumentSource, progressCallback: ProgressListener) {
        scope.launchWithMutex(mutex) {
            try {
                Log.d(TAG, "download: $source")
                if (source.isNotQueued()) {
                    putTaskEntry(source, progressCallback)
                    startNextPending(this)
                    Log.d(TAG, "download queued: $source")
                } else {
                    Log.d(TAG, "download already added to queue: $source")
                }
            } catch (e: Exception) {
                Log.e(TAG, "download error $source $e")
                e.printStackTrace()
            }
        }
    }

    /**
     * Loads metadata alone, without downloading the file, while holding the mutex so it does not
     * overlap other metadata loads. Errors are logged and rethrown to the caller.
     */
    suspend fun downloadMeta(source: LinearizedDocumentSource): MetaData =
        mutex.withLock {
            try {
                Log.d(TAG, "meta download: $source")
                loadMetaData(source).also {
                    Log.d(TAG, "meta download downloaded")
                }
            } catch (e: Exception) {
                Log.e(TAG, "meta download error $source $e")
                e.printStackTrace()
                throw e
            }
        }
}
