/*
 * Runs the account, token, profile, session and catalogue flows end to end through the
 * repositories AppContainer holds, against the backend AppTestRunner serves. Tests reach into that
 * backend's store to expire, revoke or change state. Each test signs up its own timestamped
 * address, so accounts never clash between tests. The helpers subscribe, let Screens.runUntil
 * drive work until the observer terminates, and then take the single value or map the single error
 * through ErrorMapper.
 */
package app.core

import app.dto.UserRegisterPayload
import app.interactor.AccountLanguageListener
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ApiMessageListError
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.emptyProfile
import errors.ErrorMapper
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.observers.TestObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import screens.Screens
import stubs.backend.Token
import testing.AppTestRunner

/** The app's API classes, as AppContainer joins them, against the backend stand-in. */
@RunWith(AppTestRunner::class)
class BackendApiTest {

    private val app get() = AppContainer.instance
    private val backend get() = AppTestRunner.backend

    /**
     * The Boolean from runUntil is discarded, so a timeout is not reported here and only shows up
     * in the assertions that follow.
     */
    private fun <T> TestObserver<T>.done(): TestObserver<T> = apply { Screens.runUntil { isTerminated } }
    private fun <T> Single<T>.get(): T = test().done().assertNoErrors().values().single()
    private fun Completable.run() = test().done().assertNoErrors()
    /**
     * single() throws unless exactly one error arrived, so a source that succeeds fails the test
     * here.
     */
    private fun Single<*>.error() = ErrorMapper.map(test().done().errors().single())
    private fun Completable.error() = ErrorMapper.map(test().done().errors().single())

    private fun email(name: String) = "$name-${System.nanoTime()}@example.org"

    /**
     * Registers and then logs in with the same password, so the following calls carry that
     * account's tokens.
     */
    private fun signIn(email: String = email("reader")): String {
        app.authRepository.register(UserRegisterPayload(email, "secret123", "DE", true, null, null, null, null, null)).get()
        app.authRepository.login(email, "secret123").run()
        return email
    }

    @Test
    fun registersSignsOutAndSignsInAgain() {
        val email = email("new")
        app.registerInteractor.register(email, "secret123", "DE", true, object : AccountLanguageListener {
            override fun onAccountLanguageUpdated() = Unit
        }).run()
        assertEquals(email, app.userRepository.user.email)
        assertTrue(app.userRepository.hasSelectedProfile())

        app.authRepository.logout().run()
        assertFalse(app.authRepository.isLoggedIn())
        app.authRepository.login(email, "secret123").run()
        assertEquals(email, app.userRepository.fetchUser().get().email)
    }

    @Test
    fun wrongCredentialsAndMissingFieldsGetTheAppsErrors() {
        val email = signIn()
        val wrong = app.authRepository.login(email, "not-the-password").error() as ApiMessageError
        assertEquals(ErrorCode.USER_LOGIN_INVALID_CREDENTIALS.value, wrong.code)

        val noPassword = app.authRepository.login(email, "").error() as ApiMessageListError
        assertTrue(noPassword.password()!!.isNotEmpty())

        // The empty email, the short password and the false flag must each come back as a field
        // error inside one list error.
        val register = app.authRepository.register(UserRegisterPayload("", "short", "DE", false, null, null, null, null, null)).error()
            as ApiMessageListError
        assertEquals(ErrorCode.USER_REGISTER_VALIDATION_ERROR.value, register.code)
        assertTrue(register.email() != null && register.password() != null && register.terms() != null)
    }

    @Test
    fun expiredAccessTokenIsRefreshedAndTheCallSucceeds() {
        val email = signIn()
        val expired = app.authRepository.getAccessToken()
        // The store is locked because the backend's request threads use it too. Putting the token
        // back with 0 as its last value is what expires it while keeping its account.
        synchronized(backend.store) {
            backend.store.accessTokens[expired] = Token(expired, backend.store.accessTokens.getValue(expired).accountId, 0)
        }
        assertEquals(email, app.userRepository.fetchUser().get().email)
        // A different access token afterwards shows the refresh ran, rather than the old token
        // being accepted.
        assertNotEquals(expired, app.authRepository.getAccessToken())
    }

    @Test
    fun rejectedRefreshTokenEndsTheSession() {
        val email = signIn()
        // With the account's tokens revoked, the refresh fails as well. The logout can land after
        // the error is delivered, so runUntil waits for it.
        synchronized(backend.store) { backend.store.revokeTokens(backend.store.account(email)!!.id) }
        assertTrue(app.userRepository.fetchUser().error() is ApiMessageError)
        assertTrue(Screens.runUntil { !app.authRepository.isLoggedIn() })
    }

    @Test
    fun deletedSelectedProfileIsClearedOnTheBackendsAnswer() {
        signIn()
        val profiles = app.userRepository.createProfile(emptyProfile().copy(name = "Kid")).get()
        val kid = profiles.first { it.name == "Kid" }
        app.userRepository.saveProfiles(profiles)
        app.userRepository.selectProfile(kid.id)
        app.userRepository.deleteProfile(kid.id).get()
        // Deleting the selected profile leaves the local selection in place. Only the backend's
        // SELECTED_PROFILE_WAS_DELETED answer on the later fetch clears it.
        assertTrue(app.userRepository.hasSelectedProfile())

        val error = app.userRepository.fetchProfile(kid.id).error() as ApiMessageError
        assertEquals(ErrorCode.SELECTED_PROFILE_WAS_DELETED.value, error.code)
        assertFalse(app.userRepository.hasSelectedProfile())
    }

    @Test
    fun actionRequiredAnswerDropsTheSessionCookie() {
        val email = signIn()
        assertTrue(app.authRepository.getSessionId().isNotEmpty())
        // Without a subscription, the lists call gets the action-required answer, which empties
        // the stored session id.
        app.listsRepository.getRubricsLists().get()
        assertEquals("", app.authRepository.getSessionId())

        backend.setSubscription(email, "fenrivex_news_plus_eur")
        // Once a subscription is set and the user logs in again, the same call leaves a non-empty
        // session id.
        app.authRepository.login(email, "secret123").run()
        app.listsRepository.getRubricsLists().get()
        assertTrue(app.authRepository.getSessionId().isNotEmpty())
    }

    @Test
    fun listsAndSearchReturnTheCatalogue() {
        signIn()
        val travel = app.listsRepository.getRubricsLists().get().first { it.title == "Travel & Nature" }
        assertTrue(travel.items.isNotEmpty() && travel.items.all { it.title.startsWith("Northern Trails") })

        val found = app.searchRepository.searchDocuments("Orbit").get().value
        // Compared as a set, so the order of search results does not matter.
        assertEquals(setOf("Orbit Weekly 8/2025", "Orbit Weekly 9/2025"), found.items.map { it.title }.toSet())
    }
}
