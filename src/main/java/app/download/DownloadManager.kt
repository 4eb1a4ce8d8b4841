/*
 * Declares how downloads are started, looked up by id with an optional tag filter, observed as a
 * map of progress, and stopped, exposing results as RxJava streams.
 */
package app.download

import io.reactivex.Completable
import io.reactivex.Flowable

interface DownloadManager {

    fun start(download: Download): Flowable<DownloadProgress>

    /**
     * Returns null when no download matches; a null tag matches any tag.
     */
    fun getDownloadFlowable(downloadId: String, tag: String? = null): Pair<Download, Flowable<DownloadProgress>>?

    fun stopAll(): Completable

    fun observeAll(): Flowable<Map<Download, DownloadProgress>>

    fun stopByIds(ids: List<String>)

    fun findDownload(downloadId: String, tag: String?): Pair<Download, DownloadProgress>?

    fun stop(downloadId: String)
}
