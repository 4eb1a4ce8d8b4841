// Stand-in for Facebook Login's LoginManager (the Facebook SDK is not served): a log-in answers
// the registered callback at once, with onCancel ("not signed in") unless a test has set an
// access token with setTestAccessToken, then with onSuccess carrying it.
package com.facebook.login

import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback

class LoginManager private constructor() {
    private var callback: FacebookCallback<LoginResult>? = null

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    fun logInWithReadPermissions(fragment: Fragment, permissions: Collection<String>) = logIn(fragment, permissions)

    fun logIn(fragment: Fragment, permissions: Collection<String>) {
        val token = testAccessToken
        if (token != null) callback?.onSuccess(LoginResult(AccessToken(token)))
        else callback?.onCancel()
    }

    fun logOut() = Unit

    companion object {
        @Volatile
        private var testAccessToken: String? = null

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance

        /** For tests: the access token the next log-in answers with (null: not signed in). */
        @JvmStatic
        fun setTestAccessToken(token: String?) {
            testAccessToken = token
        }
    }
}
