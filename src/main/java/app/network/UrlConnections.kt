package app.network

import java.net.HttpURLConnection
import java.net.URLConnection

/**
 * Settings shared by the app's direct URL connections: no cached answers, redirects followed.
 */
object UrlConnections {

    fun configure(connection: URLConnection) {
        connection.useCaches = false
        if (connection is HttpURLConnection) {
            connection.instanceFollowRedirects = true
        }
    }
}
