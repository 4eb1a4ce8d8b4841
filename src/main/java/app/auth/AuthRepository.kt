/*
 * Declares the session contract: storing and reading the access token, refresh token and cookies,
 * and reactive login, provider login, registration and logout. Login state can be read directly or
 * through a deferred check.
 */
package app.auth

import app.dto.UserAuthResult
import app.dto.UserRegisterPayload
import io.reactivex.Completable
import io.reactivex.Single

interface AuthRepository {
    fun saveCookies(cookies: String)
    fun saveTokens(token: String, refreshToken: String)
    fun logout(): Completable
    fun login(email: String, password: String): Completable
    fun getSessionId(): String
    fun loginWithProvider(token: String?, code: String?, deviceState: String?, providerName: String): Completable
    fun getAccessToken(): String
    fun register(userRegisterPayload: UserRegisterPayload): Single<UserAuthResult>
    fun getRefreshToken(): String
    fun isLoggedIn(): Boolean
    fun checkLoggedIn():Single<Boolean>
}
