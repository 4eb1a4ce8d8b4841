/*
 * Opens URL connections with the caller's headers and ten-second connect and read timeouts, either
 * to read the content length or to stream the body. Each call opens a new connection from the same
 * stored headers.
 */
package app.storage

import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

class UrlHeaderSource(private val url: URL, headers: Map<String, String>) {

    companion object {
        private const val TAG = "FileSource"
    }

    private var headers = headers.toMutableMap().apply {
        // Set after copying, so it replaces any caller value and asks the server for an
        // uncompressed body.
        put("Accept-Encoding", "identity")
    }

    private fun openConnection(vararg additionalHeaders: Pair<String, String>): URLConnection =
        (url.openConnection() as URLConnection).apply {
            connectTimeout = 10_000
            readTimeout = 10_000
            for ((key, value) in headers) {
                setRequestProperty(key, value)
            }
            // Set after the stored headers, so a per-call header with the same name wins.
            for ((key, value) in additionalHeaders) {
                setRequestProperty(key, value)
            }
        }

    fun fetchContentLength(): Long {
        var connection: URLConnection? = null
        return try {
            connection = openConnection()
            // contentLengthLong also returns -1 when the length is unknown.
            connection.contentLengthLong
        } catch (e: IOException) {
            Log.e(TAG, "URLHeaderDownloadSource.Download: $e. Could not query content length of the URL download source")
            -1L
        } finally {
            (connection as? HttpURLConnection)?.disconnect()
        }
    }

    fun openStream(vararg additionalHeaders: Pair<String, String>): InputStream {
        return openConnection(*additionalHeaders).apply {
            connect()
        }.inputStream
    }
}
