/*
 * Implements the session contract by calling ApiProvider endpoints on the computation scheduler
 * and keeping credentials in authDao. Login and provider login map the response to a
 * UserAuthResult and save its tokens and cookies inside the reactive chain, so nothing is stored
 * until a caller subscribes and the request succeeds. The getters read straight back from authDao,
 * and login state is simply whether the stored access token is non-empty. Logout starts a server
 * request it never waits for and then wipes local storage.
 */
package app.auth

import app.core.CoroutineContexts
import app.documents.dao.AuthRepository as AuthDao
import app.dto.ApiProvider
import app.dto.UserAuthPayload
import app.dto.UserAuthResult
import app.dto.UserRegisterPayload
import com.google.gson.Gson
import unnamed.toBearerHeader
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class AuthRepositoryImpl(
    private val api: ApiProvider,
    private val gson: Gson,
    private val authDao: AuthDao,
    private val executors: CoroutineContexts,
) : AuthRepository {

    override fun saveCookies(cookies: String) {
        authDao.saveCookies(cookies)
    }

    override fun saveTokens(token: String, refreshToken: String) {
        authDao.saveTokens(token, refreshToken)
    }

    override fun logout(): Completable {
        val req = Completable.fromAction {
            runLogout()
        }
        // onErrorComplete swallows any failure thrown by runLogout, so subscribers always see
        // completion.
        return req.subscribeOn(Schedulers.computation()).onErrorComplete()
    }

    override fun login(email: String, password: String): Completable {
        val req = api.hiddenTitles.login(UserAuthPayload(email, password)).subscribeOn(Schedulers.computation())
        // mapResponseOrThrow fails the Single with ErrorException when no result with cookies
        // comes back, so doOnSuccess, and with it the saving, runs only on success.
        return req.mapResponseOrThrow(gson).doOnSuccess {
            saveTokens(it.accessToken, it.refreshToken)
            saveCookies(it.cookies)
        }.ignoreElement()
    }

    override fun getSessionId(): String {
        return authDao.cookies
    }

    override fun loginWithProvider(token: String?, code: String?, deviceState: String?, providerName: String): Completable {
        val req = api.hiddenTitles.loginWithProvider(providerName, token, code, deviceState).subscribeOn(Schedulers.computation())

        return req.mapResponseOrThrow(gson).map {
            saveTokens(it.accessToken, it.refreshToken)
            saveCookies(it.cookies)
        }.ignoreElement()
    }

    override fun getAccessToken(): String {
        return authDao.authToken
    }

    override fun register(userRegisterPayload: UserRegisterPayload): Single<UserAuthResult> {
        val rq = api.bookmarks.register(userRegisterPayload).subscribeOn(Schedulers.computation())
        // Unlike login, registration stores no tokens or cookies; the result is only handed to the
        // caller.
        return rq.mapResponse(gson)
    }

    override fun getRefreshToken(): String {
        return authDao.refreshToken
    }

    override fun isLoggedIn(): Boolean {
        // Reads storage synchronously on the calling thread; an empty token counts as logged out.
        return getAccessToken().isNotEmpty()
    }

    override fun checkLoggedIn(): Single<Boolean> {
        return  Single.fromCallable {
            getAccessToken().isNotEmpty()
        }.subscribeOn(Schedulers.computation()).onErrorReturn{ false }
    }

    // The server logout is fire-and-forget; local credentials are cleared right away.
    private fun runLogout() {
        // The bearer header is built from authDao.authToken before clearAll runs. Because
        // subscribe does not block, local credentials are cleared without waiting for the server
        // to answer.
        api.hiddenTitles
            .logout(authDao.authToken.toBearerHeader())
            .subscribeOn(Schedulers.computation())
            .ignoreElement()
            .onErrorComplete()
            .subscribe()
        authDao.clearAll()
    }
}
