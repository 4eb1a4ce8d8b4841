// Stand-in for Firebase's FirebaseApp (the Firebase SDK is not served): only the member the app
// calls. It keeps the application context and talks to no server.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {

    companion object {
        private var defaultApp: FirebaseApp? = null

        @JvmStatic
        @Synchronized
        fun initializeApp(context: Context): FirebaseApp? {
            if (defaultApp == null) {
                defaultApp = FirebaseApp(context.applicationContext ?: context)
            }
            return defaultApp
        }
    }
}
