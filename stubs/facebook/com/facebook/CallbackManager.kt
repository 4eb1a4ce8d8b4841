// Stand-in for Facebook Login's CallbackManager (the Facebook SDK is not served): the app hands
// it every activity result; the stand-in LoginManager answers at once, so nothing is pending here.
package com.facebook

import android.content.Intent

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
        }
    }
}
