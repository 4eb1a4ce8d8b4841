/*
 * Every Timber log message becomes a Crashlytics breadcrumb, and a message that carries a
 * throwable is also recorded as a non-fatal exception.
 */
package app.tracking

import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        FirebaseCrashlytics.getInstance().log(message)
        if (t != null) {
            // The priority, tag and message keys are set before recordException, so they go with
            // that report.
            FirebaseCrashlytics.getInstance().setCustomKey("priority", priority)
            FirebaseCrashlytics.getInstance().setCustomKey("tag", tag ?: "")
            FirebaseCrashlytics.getInstance().setCustomKey("message", message)
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    }

    companion object
}
