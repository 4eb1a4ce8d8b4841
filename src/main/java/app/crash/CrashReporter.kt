/*
 * Installs a process-wide uncaught-exception handler that saves reportable crashes as report
 * files, then hands the exception to whatever handler was installed before it. enable first
 * uploads saved reports if reporting is on, then installs the handler only once; later calls just
 * upload and log a warning. Reports saved in one run are therefore sent from an enable call in a
 * later run, and deleted only after the server confirms.
 */
package app.crash

import android.util.Log
import app.referrer.AnrConfig
import app.logging.Logger
import settings.ReportSettings
import org.json.JSONArray
import org.json.JSONException
import reports.AnrReport
import reports.AnrReport.AnrReportFactory
import reports.AnrReport.ReportType
import reports.CrashUtils

class CrashReporter private constructor(private val previousHandler: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {

    companion object {

        private val TAG = CrashReporter::class.java.canonicalName

        private var instance: CrashReporter? = null

        /**
         * Enables Crash reporting
         */
        @JvmStatic
        @Synchronized
        fun enable() {
            if (ReportSettings.isReportingEnabled()) {
                uploadReports()
            }
            // Installing twice would make this instance its own previous handler, so
            // uncaughtException would call itself without end.
            if (instance != null) {
                Log.w(TAG, "Already enabled!")
                return
            }

            val previous = Thread.getDefaultUncaughtExceptionHandler()
            instance = CrashReporter(previous)
            Thread.setDefaultUncaughtExceptionHandler(instance)
        }

        /** Uploads up to five previously saved reports.
         * When the upload succeeds, the reports sent are deleted */
        private fun uploadReports() {

            if (AnrConfig.isReportingRestricted()) {
                return
            }

            // The sort by compareWith makes the five that are sent the same five that are deleted;
            // with seven valid reports, indices 0–4 go out and the other two wait for a later
            // enable call.
            val reports = CrashUtils.listReportFiles().map { AnrReportFactory.load(it) }
                .filter(AnrReport::isValid).sortedWith { r1, r2 -> r1.compareWith(r2) }

            val params = JSONArray()
            (0 until minOf(reports.size, 5)).forEach { idx ->
                params.put(reports[idx])
            }

            CrashUtils.sendReports("crash_reports", params) { response ->
                try {
                    // getBoolean throws JSONException when the key is missing or is not a boolean,
                    // and the catch below handles that case.
                    val success = (response.error == null
                            && response.jsonObject?.getBoolean("success") == true)
                    if (success) {
                        reports.take(5).forEach(AnrReport::delete)
                    }
                } catch (e: JSONException) {
                    // malformed response: the reports are kept
                }
            }
        }
    }

    /**
     * Stores caught exception and passes it to the previously registered exception handler
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        if (CrashUtils.isReportable(e)) {
            Logger.logError(e)
            // The report is saved before the previous handler runs, because that handler may end
            // the process.
            AnrReportFactory.build(e, ReportType.CrashReport).save()
        }
        previousHandler?.uncaughtException(t, e)
    }
}
