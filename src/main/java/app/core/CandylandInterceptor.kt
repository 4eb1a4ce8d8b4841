/*
 * In mock mode, when no access token is held, sends a device auth call on the same chain before
 * the original request. The auth call comes from the API provider, and its language headers are
 * replaced with values from the delegate. A parsed result goes to the delegate's
 * onUserAuthenticated, and then the original request proceeds.
 */
package app.core

import app.logging.Logger
import app.device.UuidProvider
import app.dto.ApiProvider
import app.dto.CandylandAuthPayload
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import unnamed.parseAuthResult

class CandylandInterceptor(
    private val appApiDelegate: AppApiDelegate,
    private val gson: Gson,
    private val appApi: ApiProvider,
    private val uuidProvider: UuidProvider
) : Interceptor {

    /**
     * True only when the token provider returns an empty string and the request lacks the opt-out
     * header; a request carrying xAuthCandylandNotRequired skips auth even with no token.
     */
    private fun needsAuthRefresh(appApiDelegate: AppApiDelegate, request: Request): Boolean {
        val accessToken = appApiDelegate.accessTokenProvider.invoke()
        return (accessToken.isEmpty())
                && request.header("xAuthCandylandNotRequired") == null
    }

    /**
     * Concurrent calls run one at a time, so a later call sees whatever token the first auth left
     * behind.
     */
    @Synchronized
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        if (BuildFlags.isMockMode && needsAuthRefresh(appApiDelegate, originalRequest)) {
            val authRequest = appApi.bookmarks.candylandAuth(CandylandAuthPayload(uuidProvider.getUuid()))
            val candylandRequest = authRequest.request().newBuilder()
                .removeHeader("@XLanguage")
                .addHeader(
                    "X-Language",
                    appApiDelegate.localeProvider.invoke()
                )
                .removeHeader("@AcceptLanguage")
                .addHeader(
                    "Accept-language",
                    appApiDelegate.acceptLanguageProvider.invoke()
                )
                .build()
            val authResponse = chain.proceed(candylandRequest)
            // string() consumes the body, so the failure path below wraps the saved text in a new
            // body before returning it.
            val originalResponseJson = authResponse.body?.string()
            val headers = authResponse.headers
            originalResponseJson?.let {
                val authResult = gson.parseAuthResult(it, headers)
                if (authResult == null) {
                    Logger.log(
                        "Error Interceptor: Unable to do initial Candyland server init"
                    )
                    // When parsing fails, the auth response itself goes back to the caller and the
                    // original request is never sent.
                    return authResponse.newBuilder()
                        .body(
                            ResponseBody.create(
                                authResponse.body?.contentType(),
                                originalResponseJson
                            )
                        )
                        .build()
                }
                appApiDelegate.onUserAuthenticated(authResult)
            }
        }
        return chain.proceed(originalRequest)
    }
}
