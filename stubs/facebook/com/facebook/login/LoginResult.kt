// Stand-in for Facebook Login's LoginResult (the Facebook SDK is not served).
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)
