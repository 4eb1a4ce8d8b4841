package settings

import android.content.Context
import app.anr.AnrReportUploader
import app.core.BuildFlags
import app.crash.CrashReporter

/**
 * Crash and ANR reporting: keeps the application context the reporters work with, and on init
 * installs the crash handler and starts the ANR watchdog.
 */
object ReportSettings {

    @Volatile
    private var applicationContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        applicationContext = context.applicationContext ?: context
        CrashReporter.enable()
        AnrReportUploader.initialize()
    }

    @JvmStatic
    fun getApplicationContext(): Context =
        checkNotNull(applicationContext) { "ReportSettings.init(context) has not been called" }

    /**
     * Saved reports are sent in the builds that collect crash reports (prod and beta), once init
     * has run.
     */
    @JvmStatic
    fun isReportingEnabled(): Boolean = applicationContext != null && BuildFlags.isProdOrStaging
}
