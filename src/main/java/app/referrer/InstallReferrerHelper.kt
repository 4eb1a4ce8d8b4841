/*
 * Requests the install referrer at most until a stored flag says the request is settled.
 * Afterwards it passes a matching referrer to the caller's callback. fetchReferrer checks the
 * flag, then opens an asynchronous client connection, and ReferrerStateListener handles the setup
 * result. Only the OK and FEATURE_NOT_SUPPORTED results set the flag, so any other result or a
 * failed read lets a later fetchReferrer try again. isReferrerUpdated and storeReferrerUpdated
 * must use the same preferences file and key for this to work.
 */
package app.referrer

import android.content.Context
import android.content.SharedPreferences
import android.os.RemoteException
import androidx.core.content.edit
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import guard.CrashGuard
import kotlin.jvm.JvmStatic
import settings.ReportSettings

/*
 * Reads the Google Play install referrer once and hands matching referrers to a callback.
 * After a successful read, or when the feature is not supported, the result is remembered
 * so the referrer is not requested again.
 */
object InstallReferrerHelper {
    /**
     * Defaults to false, so a fresh install always makes a request.
     */
    private fun isReferrerUpdated(): Boolean {
        val sharedPrefs: SharedPreferences = ReportSettings.getApplicationContext().getSharedPreferences(
            "com.facebook.sdk.appEventPreferences",
            Context.MODE_PRIVATE
        )
        return sharedPrefs.getBoolean("is_referrer_updated", false)
    }

    private fun requestReferrer(callback: ReferrerCallback) {
        val referrerClient = InstallReferrerClient.newBuilder(ReportSettings.getApplicationContext()).build()
        val installReferrerStateListener = ReferrerStateListener(referrerClient, callback)

        // startConnection only starts the setup. The result arrives later in the listener, and an
        // exception here is swallowed, leaving the flag unset.
        try {
            referrerClient.startConnection(installReferrerStateListener)
        } catch (e: Exception) {
            // Ignored
        }
    }

    /**
     * The callback may never run: not when the flag is already set, and not when the referrer is
     * null or fails to match.
     */
    @JvmStatic
    fun fetchReferrer(callback: ReferrerCallback) {
        if (!isReferrerUpdated()) {
            requestReferrer(callback)
        }
    }

    fun interface ReferrerCallback {
        fun onReferrerReceived(referrer: String?)
    }

    /**
     * Keeps the client so the callback can read the details and end the connection.
     */
    private class ReferrerStateListener(
        private val referrerClient: InstallReferrerClient,
        private val callback: ReferrerCallback
    ) : InstallReferrerStateListener {

        override fun onInstallReferrerSetupFinished(response: Int) {
            // If CrashGuard has disabled this listener, it returns at once, so nothing is stored
            // and the connection is not ended here.
            if (CrashGuard.isObjectDisabled(this)) {
                return
            }
            try {
                // Other response codes match neither branch. They only end the connection, so the
                // flag stays false.
                when (response) {
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        storeReferrerUpdated()
                    }
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        val response: ReferrerDetails = try {
                            referrerClient.installReferrer
                        } catch (e: RemoteException) {
                            // Returns from the whole listener method, which skips both storing the
                            // flag and ending the connection.
                            return
                        }
                        val referrerUrl = response.installReferrer
                        // A null referrer skips the callback, but the flag is still stored.
                        if (referrerUrl != null) {
                            if (referrerUrl.contains("") || referrerUrl.contains("facebook")) {
                                callback.onReferrerReceived(referrerUrl)
                            }
                        }
                        // Storing the flag after any OK result means the referrer is never
                        // requested again, whether or not the callback ran.
                        storeReferrerUpdated()
                    }
                }
                // Ending the connection has its own catch, so a failure here never reaches
                // CrashGuard.
                try {
                    referrerClient.endConnection()
                } catch (e: Exception) {
                    // Ignored
                }
            } catch (t: Throwable) {
                // Any other throwable goes to CrashGuard together with this listener.
                CrashGuard.handleThrowable(t, this)
            }
        }

        /**
         * A disconnect is ignored, and no reconnect is attempted.
         */
        override fun onInstallReferrerServiceDisconnected() {}
    }

    private fun storeReferrerUpdated() {
        val sharedPrefs: SharedPreferences = ReportSettings.getApplicationContext().getSharedPreferences(
            "com.facebook.sdk.appEventPreferences",
            Context.MODE_PRIVATE
        )
        // The androidx edit extension applies asynchronously by default.
        sharedPrefs.edit { putBoolean("is_referrer_updated", true) }
    }
}
