// Stand-in for the Play Install Referrer library's client (Google Play's referrer service is not
// served here): only the members the app calls. There is no Play Store to ask, so a connection
// answers FEATURE_NOT_SUPPORTED unless a test has set a referrer in `testReferrer`, in which case
// it answers OK and hands that referrer out.
package com.android.installreferrer.api

import android.content.Context

class InstallReferrerClient private constructor() {

    object InstallReferrerResponse {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val SERVICE_UNAVAILABLE = 1
        const val FEATURE_NOT_SUPPORTED = 2
        const val DEVELOPER_ERROR = 3
        const val PERMISSION_ERROR = 4
    }

    class Builder internal constructor() {
        fun build(): InstallReferrerClient = InstallReferrerClient()
    }

    private var connected = false

    val installReferrer: ReferrerDetails
        get() {
            val referrer = testReferrer
            check(connected && referrer != null) { "Not connected" }
            return ReferrerDetails(referrer)
        }

    fun startConnection(listener: InstallReferrerStateListener) {
        connected = testReferrer != null
        listener.onInstallReferrerSetupFinished(
            if (connected) InstallReferrerResponse.OK else InstallReferrerResponse.FEATURE_NOT_SUPPORTED
        )
    }

    fun endConnection() {
        connected = false
    }

    companion object {
        /** The referrer a test wants the "store" to report; null means no referrer service. */
        @Volatile
        @JvmStatic
        var testReferrer: String? = null

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()
    }
}
