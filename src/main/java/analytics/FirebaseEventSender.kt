/*
 * Sends screen views and named events to Firebase Analytics. Screen views need the current
 * activity, which comes from a provider function at call time, and event parameters are converted
 * to a Bundle through toBundle.
 */
package analytics

import analytics.api.AnalyticsSender
import android.app.Activity
import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.fenrivex.AppContainer

class FirebaseEventSender(
    context: Context,
    private val activityProvider: () -> Activity? =
        AppContainer.instance.activityProvider
) : AnalyticsSender {

    private val context: Context = context
    private val analytics = FirebaseAnalytics.getInstance(context)

    override fun sendScreenView(screenName: String) {
        // The screen view is skipped when the provider returns no activity, because
        // setCurrentScreen needs one.
        activityProvider()?.let { activity ->
            analytics.setCurrentScreen(
                activity,
                screenName,
                null
            )
        }
    }

    override fun sendEvent(
        name: String,
        parameters: Map<String, Any>?
    ) {
        analytics.logEvent(name, parameters?.toBundle())
    }
}
