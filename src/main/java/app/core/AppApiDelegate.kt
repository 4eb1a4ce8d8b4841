/*
 * Bridges the network layer to stored auth and session state. Its lambdas read the token, cookies,
 * language and profile id from the stores on each call, and its callbacks save tokens, clear
 * cookies, clear the profile or run the fallbacks passed in.
 */
package app.core

import app.documents.dao.AuthRepository
import app.documents.dao.SessionStore
import app.dto.UserAuthResult
import app.util.AppResources
import com.fenrivex.model.common.data.candylandTrialUser

class AppApiDelegate(
    private val appResources: AppResources,
    private val authDao: AuthRepository,
    private val userDao: SessionStore,
    private val unauthenticatedFallback: () -> Unit,
    private val inactiveProfileFallback: () -> Unit
) {
    // Authentication
    val accessTokenProvider = { authDao.authToken }
    val sessionTokenProvider = { authDao.refreshToken }
    val acceptLanguageProvider = { appResources.getAppId() }
    val cookieProvider = { authDao.cookies }
    val profileIdProvider = { userDao.getProfile().id }

    // User
    val localeProvider = { userDao.getAccountLanguage() ?: appResources.getVersionName() }

    fun onActionRequired(actionRequired: String?) {
        if (actionRequired != null) {
            authDao.clearCookies()
        }
    }

    fun onUserAuthenticated(userAuthResult: UserAuthResult) {
        authDao.saveTokens(userAuthResult.accessToken, userAuthResult.refreshToken)
        // Unlike onAuthResultReceived, this also replaces the stored user with the value from
        // candylandTrialUser().
        userDao.setUser(candylandTrialUser())
    }

    fun onProfileDeleted(requestedProfileId: Long) {
        val currentId = profileIdProvider.invoke()

        // Acts only when the stored id is not -1 and still equals the id the request was sent
        // with. For example, with stored 7, a request for 7 clears the profile and runs the
        // fallback, while a request for 8 does nothing.
        if (currentId != -1L && currentId == requestedProfileId) {
            userDao.clearProfile()
            inactiveProfileFallback.invoke()
        }
    }

    fun onAuthResultReceived(userAuthResult: UserAuthResult) {
        authDao.saveTokens(userAuthResult.accessToken, userAuthResult.refreshToken)
    }

    fun onUnauthenticated() {
        unauthenticatedFallback.invoke()
    }
}
