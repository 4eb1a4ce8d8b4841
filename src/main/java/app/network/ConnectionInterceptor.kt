package app.network

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Lets a failure to reach the server reach the caller as an IOException (ErrorMapper turns it
 * into a ConnectivityError), whatever the lower layers threw.
 */
class ConnectionInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            chain.proceed(chain.request())
        } catch (e: IOException) {
            throw e
        } catch (e: SecurityException) {
            // Thrown instead of an I/O error when the app may not use the network.
            throw IOException(e)
        }
    }
}
