/*
 * Each test signs a fresh user in, starts the app through launchApp and checks the screen the
 * splash routes to. A valid session goes home, and so does a session without a network, while
 * tokens revoked on the server send the user to sign-in.
 */
package com.fenrivex

import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import screens.Screens
import screens.signIn
import testing.AppTestRunner

/** The splash's routing (LaunchPresenter through SplashFragment) for a returning user. */
@RunWith(AppTestRunner::class)
class LaunchRoutingTest {

    @After
    fun close() = closeApp()

    @Test
    fun signedInUserGoesHome() {
        signIn("launch-signed-in@example.com")
        assertEquals(R.id.homeFragment, Screens.destination(launchApp())?.id)
    }

    @Test
    fun expiredSessionGoesToSignIn() {
        signIn("launch-expired@example.com")
        // Revokes the account's tokens on the backend store, holding the store's lock as the other
        // store changes do.
        AppTestRunner.backend.store.run { synchronized(this) { revokeTokens(account("launch-expired@example.com")!!.id) } }
        assertEquals(R.id.loginFragment, Screens.destination(launchApp())?.id)
    }

    @Test
    fun signedInUserOfflineStillGoesHome() {
        signIn("launch-offline@example.com")
        assertEquals(R.id.homeFragment, Screens.destination(launchApp(online = false))?.id)
    }
}
