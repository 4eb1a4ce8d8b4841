package app.documents2

import app.auth.AuthRepository
import unnamed.toBearerHeader

/**
 * Builds authorization headers from stored authentication credentials.
 */
open class AuthHeadersProvider(
    private val authRepository: AuthRepository
) {

    /**
     * Returns the authorization and cookie headers.
     */
    open fun authHeaders(): Map<String, String> {
        // Both values are read on every call, so changed credentials apply immediately.
        val accessToken = authRepository.getAccessToken()
        // Header names are case-insensitive in HTTP, so "cookie" is treated the same as "Cookie".
        return mapOf(
            "Authorization" to accessToken.toBearerHeader(),
            "cookie" to authRepository.getSessionId()
        )
    }
}
