// Stand-in for Firebase Crashlytics (the Firebase SDK is not served): only the members the app
// calls. While collection is enabled it keeps the log lines, custom keys and recorded exceptions
// in memory, where a test can read them; nothing is sent anywhere.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    @Volatile
    var isCollectionEnabled: Boolean = false
        private set

    val logs: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    val customKeys: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()
    val recordedExceptions: MutableList<Throwable> = java.util.Collections.synchronizedList(mutableListOf())

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        isCollectionEnabled = enabled
    }

    fun log(message: String) {
        if (isCollectionEnabled) logs.add(message)
    }

    fun setCustomKey(key: String, value: String) {
        if (isCollectionEnabled) customKeys[key] = value
    }

    fun setCustomKey(key: String, value: Int) = setCustomKey(key, value.toString())

    fun recordException(throwable: Throwable) {
        if (isCollectionEnabled) recordedExceptions.add(throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
