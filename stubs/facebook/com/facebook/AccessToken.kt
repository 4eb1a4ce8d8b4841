// Stand-in for Facebook Login's AccessToken (the Facebook SDK is not served): the token string
// the app hands to the backend.
package com.facebook

class AccessToken(val token: String)
