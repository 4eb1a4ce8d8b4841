/*
 * Keeps a pool of running downloads, each pairing a BehaviorProcessor of progress with the
 * Disposable of the FileDownloader subscription feeding it. Every progress, error, completion or
 * stop pushes a fresh snapshot of all pooled downloads' latest progress into downloadsProcessor,
 * which observeAll exposes. start reuses a live entry or launches a new one, stopping removes the
 * entry and disposes its subscription, and a completed download drops out of the pool.
 */
package app.download

import com.fenrivex.model.documents.DownloadCanceledException
import app.download.DownloadState.Companion.ofError
import app.download.DownloadState.Companion.ofInitial
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import timber.log.Timber

class DownloadManagerImpl(
    private val fileDownloader: FileDownloader
) : DownloadManager {

    /**
     * Keyed by Download, whose equality is by id, so each id has at most one entry; an entry stays
     * after an error so lookups can still report the Error state.
     */
    private val activeDownloads = ConcurrentHashMap<Download, Pair<BehaviorProcessor<DownloadProgress>, Disposable>>()
    private val downloadsProcessor = BehaviorProcessor.create<Map<Download, DownloadProgress>>()

    companion object {}

    override fun start(download: Download): Flowable<DownloadProgress> {
        log("Preparing to start $download.")
        val pair = activeDownloads[download]
        // A missing entry, or one whose subscription is disposed, gets a new processor.
        if (pair == null || pair.second.isDisposed) {
            val processor = BehaviorProcessor.create<DownloadProgress>()
            // Seeding before insertion lets toSnapshot's requireValue find a value for this entry.
            processor.onNext(DownloadProgress(state = ofInitial(false)))
            val subscription = launchDownload(download, processor)
            // Add new download to the pool
            activeDownloads[download] = Pair(processor, subscription)
            downloadsProcessor.onNext(activeDownloads.toSnapshot())

            return subscribeIo(processor)

        } else {
            // A live entry whose last state is an Error is reset to inactive Initial and
            // relaunched into the same processor, so existing subscribers keep receiving.
            if (pair.first.value?.state is DownloadState.Error) {
                pair.first.onNext(DownloadProgress(state = ofInitial(false)))
                downloadsProcessor.onNext(activeDownloads.toSnapshot())
                launchDownload(download, pair.first)
            }
            log("$download is already started.")
            return subscribeIo(pair.first)
        }
    }

    /**
     * Because keys are unique by id at most one entry can match; a non-null tag only excludes it
     * when the tags differ.
     */
    override fun getDownloadFlowable(downloadId: String, tag: String?) =
        activeDownloads.firstNotNullOfOrNull { entry ->
            if (entry.key.id == downloadId && (tag == null || entry.key.tag == tag)) {
                Pair(entry.key, subscribeIo(entry.value.first))
            } else {
                null
            }
        }

    /**
     * Runs on the io scheduler and turns any error into completion.
     */
    override fun stopAll(): Completable {
        return Completable.fromAction {
            stopAllInternal()
        }.subscribeOn(Schedulers.io()).onErrorComplete()
    }

    /**
     * startWith reads the current snapshot, or an empty map before any, when observeAll is called,
     * and emits it ahead of the processor's own replay.
     */
    override fun observeAll(): Flowable<Map<Download, DownloadProgress>> =
        downloadsProcessor
            .onBackpressureLatest()
            .subscribeOn(Schedulers.io())
            .startWith(downloadsProcessor.value.orEmpty())

    override fun stopByIds(ids: List<String>) {
        ids.forEach(this::stop)
    }

    override fun findDownload(downloadId: String, tag: String?) =
        activeDownloads.firstNotNullOfOrNull { entry ->
            if (entry.key.id == downloadId && (tag == null || entry.key.tag == tag)) {
                // Pooled processors are seeded before insertion and removed before being
                // terminated, so requireValue has a value here.
                Pair(entry.key, entry.value.first.requireValue())
            } else {
                null
            }
        }

    /**
     * Looks up by id with any tag, then stops that entry.
     */
    override fun stop(downloadId: String) {
        getDownloadFlowable(downloadId)?.let {
            stopDownload(it.first)
        }
    }

    fun stopDownload(download: Download) {
        // Removing before dispose matters: dispose runs doOnCancel, which errors the processor and
        // clears its value, and a pooled entry with no value would make toSnapshot throw.
        activeDownloads.remove(download)?.second?.dispose()
        downloadsProcessor.onNext(activeDownloads.toSnapshot())
        log("$download is stopped.")
    }

    fun stopAllInternal() {
        // ConcurrentHashMap iteration tolerates the removals stopDownload makes during the loop.
        activeDownloads.forEach { stopDownload(it.key) }
        downloadsProcessor.onNext(activeDownloads.toSnapshot())
    }

    /**
     * Builds a new map from each download to its processor's latest progress; throws if any
     * processor has no value.
     */
    private fun ConcurrentMap<Download, Pair<BehaviorProcessor<DownloadProgress>, Disposable>>.toSnapshot(): Map<Download, DownloadProgress> =
        this
            .mapValues { it.value.first.requireValue() }

    /**
     * The filter drops a sample equal to the processor's current value, so repeated identical
     * progress does not republish snapshots.
     */
    private fun launchDownload(download: Download, processor: BehaviorProcessor<DownloadProgress>) =
        fileDownloader
            .downloadFile(download.id, download.url, download.outputFile)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSubscribe { log("$download is started.") }
            .filter { processor.value != it }
            .doOnCancel { onCancelled(download, processor) }
            .subscribeBy(
                onError = { throwable ->
                    log("$download has error - $throwable.")
                    processor.onNext(errorProgress(processor.value, throwable))
                    downloadsProcessor.onNext(activeDownloads.toSnapshot())
                },
                onComplete = {
                    log("$download is completed.")
                    activeDownloads.remove(download)
                    processor.onComplete()
                    downloadsProcessor.onNext(activeDownloads.toSnapshot())
                },
                onNext = {
                    log("$download progress changed to ${it.progress}.")
                    processor.onNext(it)
                    downloadsProcessor.onNext(activeDownloads.toSnapshot())
                }
            )

    /**
     * Keeps the last byte counts and percentage; a last value at progress 40 becomes an Error
     * state still showing 40.
     */
    private fun errorProgress(lastValue: DownloadProgress?, error: Throwable): DownloadProgress {
        lastValue?.let {
            return it.copy(state = ofError(error))
        }
        return DownloadProgress(state = ofError(error))
    }

    /**
     * Terminates subscribers obtained from start or getDownloadFlowable with
     * DownloadCanceledException.
     */
    private fun onCancelled(download: Download, processor: BehaviorProcessor<DownloadProgress>) {
        log("$download is canceled.")
        processor.onError(DownloadCanceledException())
    }

    private fun log(message: String) {
        Timber.tag("NEW DOWNLOADS").i(message)
    }

    /**
     * onBackpressureLatest lets a slow consumer skip intermediate samples and receive only the
     * newest.
     */
    private fun subscribeIo(processor: BehaviorProcessor<DownloadProgress>): Flowable<DownloadProgress> {
        return processor
            .onBackpressureLatest()
            .subscribeOn(Schedulers.io())
    }

}
