/*
 * Callback contract for reporting a download's start, finish and failure.
 */
package app.progress2

interface ProgressListener {
    fun onStarted(progress: DownloadProgress)
    fun onFinished(progress: DownloadProgress)
    fun onFailed(e: java.lang.Exception)
}
