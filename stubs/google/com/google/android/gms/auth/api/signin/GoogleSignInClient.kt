// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth is not served): the
// sign-in intent the app starts for a result, and sign-out, which always succeeds.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(
    private val activity: Activity,
    private val options: GoogleSignInOptions
) {
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(activity.packageName)

    fun signOut(): Task<Void> = Tasks.forResult(null)
}
