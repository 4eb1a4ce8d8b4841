// Stand-in for Firebase Analytics (the Firebase SDK is not served): only the members the app
// calls. Screen views and events are kept in memory, where a test can read them; nothing is sent
// anywhere.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    /** One logged event: its name and parameters as the app passed them. */
    data class LoggedEvent(val name: String, val params: Bundle?)

    val screenViews: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    val events: MutableList<LoggedEvent> = java.util.Collections.synchronizedList(mutableListOf())

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        screenViews.add(screenName ?: screenClassOverride ?: activity.javaClass.simpleName)
    }

    fun logEvent(name: String, params: Bundle?) {
        events.add(LoggedEvent(name, params))
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
