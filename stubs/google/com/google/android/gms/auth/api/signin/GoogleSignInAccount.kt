// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth is not served): the
// signed-in account's id token (handed to the backend) and e-mail. Tests create one.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(
    val idToken: String?,
    val email: String? = null
)
