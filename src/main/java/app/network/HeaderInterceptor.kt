package app.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Replaces the marker headers the API interfaces declare (e.g. "@AuthBearer:@", keyed by the
 * whole "name:value" line) with the real header of their config; a null value leaves it out.
 */
class HeaderInterceptor(private val headers: Map<String, HeaderConfig>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        request.headers.names().forEach { name ->
            val config = headers["$name:${request.header(name)}"] ?: return@forEach
            builder.removeHeader(name)
            config.value()?.let { builder.header(config.name, it) }
        }
        return chain.proceed(builder.build())
    }
}
