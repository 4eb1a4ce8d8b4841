// Stand-in for Facebook Login's FacebookException (the Facebook SDK is not served).
package com.facebook

open class FacebookException(message: String?) : RuntimeException(message)
