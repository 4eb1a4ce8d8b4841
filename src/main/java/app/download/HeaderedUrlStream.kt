/*
 * Opens an HTTP-style connection to a fixed URL and returns the response stream. It applies
 * settings in order: 10-second connect and read timeouts, the shared UrlConnections setup,
 * identity encoding, then the caller's headers.
 */
package app.download

import app.network.UrlConnections
import java.io.InputStream
import java.net.URL

/**
 * Opens connection to URL with the given headers and returns its inputStream.
 */
class HeaderedUrlStream(
	private val url: URL,
	private val headers: Map<String, String>
) {

	companion object {
		const val MAX_RETRIES = 8
	}

	fun openStream(): InputStream {
		val connection = url.openConnection().apply {
			connectTimeout = 10_000
			readTimeout = 10_000
			UrlConnections.configure(this)
			setRequestProperty("Accept-Encoding", "identity")

			// These are set last, so a caller header with the same name replaces Accept-Encoding
			// or anything UrlConnections.configure set.
			for ((key, value) in headers) {
				setRequestProperty(key, value)
			}
		}
		connection.connect()

		return connection.getInputStream()
	}
}
