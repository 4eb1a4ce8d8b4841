package app.core

import app.dto.ApiProvider
import app.dto.UserAuthRefreshPayload
import app.dto.withCookies
import app.logging.Logger
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import unnamed.toBearerHeader

class TokenAuthenticator(
    private val appApiDelegate: AppApiDelegate,
    private val appApi: ApiProvider
) : Authenticator {

    /**
     * Adds automatically a new bearer authorization header
     * with newly fetched access token and an xAuthRefresh
     * header (which marks the request as already a retried
     * one)
     */
    private fun Request.withRefreshedAuthorization(): Request {
        val accessToken = appApiDelegate.accessTokenProvider.invoke()
        val bearer = accessToken.toBearerHeader()
        return newBuilder()
            .header("xAuthRefresh", "@")
            .header("Authorization", bearer)
            .build()
    }

    /**
     * This is called by OkHttp and should handle a 401
     * status error being returned by the backend
     */
    @Synchronized
    override fun authenticate(route: Route?, response: Response): Request? {
        Logger.log(
            "Client Authenticator, response: $response"
        )
        val originalRequest = response.request
        // Returning null passes the 401 to the caller unchanged.
        if (originalRequest.header("Authorization") == null ||
            originalRequest.header("xAuthRefreshTokenNotSupported") != null
        ) {
            Logger.log(
                "Client Authenticator: " +
                        "Noting to refresh, request do not support re authentication."
            )
            return null
        }
        if (originalRequest.header("xAuthRefresh") != null) {
            //We have already retried it and immediately received
            //another unauthorized error? Refresh failed, we are unauthenticated.
            Logger.log(
                "Client Authenticator: " +
                        "Authentication retry attempt failed."
            )
            appApiDelegate.onUnauthenticated()
            return null
        }

        //We might have received the "old" access token
        val accessToken = appApiDelegate.accessTokenProvider.invoke()
        // A different stored token means another call already refreshed it, so the request is
        // retried without refreshing again.
        if (originalRequest.header(
                "Authorization"
            ) != accessToken.toBearerHeader()
        ) {
            Logger.log(
                "Client Authenticator: " +
                        "Trying to run unauthenticated request again, with new token."
            )
            return originalRequest.withRefreshedAuthorization()
        }
        // Runs synchronously on the OkHttp thread while the lock is held, so other 401s wait here.
        val refreshResponse = appApi.hiddenTitles.refresh(
            UserAuthRefreshPayload(
                appApiDelegate.sessionTokenProvider.invoke()
            )
        ).execute()
        val result = refreshResponse.withCookies()
        return if (result == null) {
            //Refresh token is invalid, too
            Logger.log(
                "Client Authenticator: Unable to refresh tokens."
            )
            appApiDelegate.onUnauthenticated()
            null
        } else {
            Logger.log(
                "Client Authenticator: " +
                        "Trying to run unauthenticated request again, with new token."
            )
            appApiDelegate.onAuthResultReceived(result)
            // onAuthResultReceived has to run first, because withRefreshedAuthorization reads the
            // token back from the provider.
            originalRequest.withRefreshedAuthorization()
        }
    }
}
