package app.social

import android.app.Activity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.fenrivex.R

/**
 * Builds the sign-in clients of the social providers the login and registration screens use.
 */
object SocialLoginHelper {

    /** A Google client asking for the e-mail and an id token for the backend. */
    fun createGoogleSignInClient(activity: Activity): GoogleSignInClient {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(activity.getString(R.string.google_server_client_id))
            .requestEmail()
            .build()
        return GoogleSignIn.getClient(activity, options)
    }

    /** The Facebook login manager with the callback registered on the callback manager. */
    fun createFacebookLoginManager(
        callbackManager: CallbackManager?,
        callback: FacebookCallback<LoginResult>
    ): LoginManager =
        LoginManager.getInstance().also { it.registerCallback(callbackManager, callback) }
}
