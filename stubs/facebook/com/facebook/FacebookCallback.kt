// Stand-in for Facebook Login's FacebookCallback (the Facebook SDK is not served).
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}
