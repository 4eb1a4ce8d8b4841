// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth is not served): only the members
// the app calls. No Google account is reachable here, so a sign-in result is "not signed in"
// (an ApiException with SIGN_IN_REQUIRED) unless a test has set an account with setTestAccount.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    @Volatile
    private var testAccount: GoogleSignInAccount? = null

    /** For tests: the account the next sign-in results carry (null: not signed in). */
    @JvmStatic
    fun setTestAccount(account: GoogleSignInAccount?) {
        testAccount = account
    }

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(activity, options)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val account = testAccount
        return if (account != null) Tasks.forResult(account)
        else Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED)))
    }
}
