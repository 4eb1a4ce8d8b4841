/*
 * Uploads stored ANR reports and starts the watchdog that records new ones. initialize does its
 * work only on the first call: it sends reports when reporting is enabled and then starts
 * AnrWatchdog. sendReports loads report files through CrashUtils and keeps the valid ones in
 * compareWith order. It posts the first five as a JSON array under "anr_reports" and deletes those
 * same five once the server answers with success. Each method and callback first checks CrashGuard
 * and passes any throwable to CrashGuard.handleThrowable instead of letting it escape.
 */
package app.anr

import app.referrer.AnrConfig
import guard.CrashGuard
import reports.AnrReport
import reports.CrashUtils
import settings.ReportSettings
import org.json.JSONArray
import org.json.JSONException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

object AnrReportUploader {

    /**
     * Set by the first initialize call and never cleared, so sending and the watchdog start happen
     * at most once through initialize.
     */
    private val started = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun initialize() {
        if (CrashGuard.isObjectDisabled(AnrReportUploader::class.java)) return
        try {
            // getAndSet flips the flag before any work, so a throw later in this block still
            // leaves it set, and later calls return here without retrying.
            if (started.getAndSet(true)) {
                return
            }
            if (ReportSettings.isReportingEnabled()) {
                sendReports()
            }
            // The watchdog starts even when reporting is disabled and stored reports are not sent.
            AnrWatchdog.start()
        } catch (throwable: Throwable) {
            CrashGuard.handleThrowable(throwable, AnrReportUploader::class.java)
        }
    }

    @JvmStatic
    fun sendReports() {
        if (CrashGuard.isObjectDisabled(AnrReportUploader::class.java)) return
        try {
            // Returning here leaves every report file on disk unread and undeleted.
            if (AnrConfig.isReportingRestricted()) return

            val reportFiles = CrashUtils.listAnrReportFiles()
            // Only valid reports are kept, ordered by compareWith; if it throws, the pair counts
            // as equal.
            val reports =
                List(reportFiles.size, { index -> AnrReport.AnrReportFactory.load(reportFiles[index]) }).filter { report -> report.isValid() }
                    .sortedWith { report1, report2 ->
                        if (CrashGuard.isObjectDisabled(AnrReportUploader::class.java)) {
                            0
                        } else {
                            try {
                                report1.compareWith(report2)
                            } catch (throwable: Throwable) {
                                CrashGuard.handleThrowable(throwable, AnrReportUploader::class.java)
                                0
                            }
                        }
                    }
            // At most five reports are uploaded at once
            val jsonReports = JSONArray()
            for (i in 0 until min(reports.size, 5)) {
                jsonReports.put(reports[i])
            }
            CrashUtils.sendReports("anr_reports", jsonReports) { response: CrashUtils.UploadResponse ->
                if (CrashGuard.isObjectDisabled(AnrReportUploader::class.java)) return@sendReports
                try {
                    try {
                        // Reports are deleted only when error is null and success is true; a
                        // JSONException from getBoolean leaves them unchanged.
                        if (response.error == null) {
                            val success = response.jsonObject?.getBoolean("success")
                            if (success == true) {
                                // Deletes the same first five reports that were sent; with eight
                                // valid reports, five are deleted and three remain for the next
                                // sendReports call.
                                for (report in reports.take(5)) {
                                    report.delete()
                                }
                            }
                        }
                    } catch (exception: JSONException) {
                    }
                } catch (throwable: Throwable) {
                    CrashGuard.handleThrowable(throwable, AnrReportUploader::class.java)
                }
            }
        } catch (throwable: Throwable) {
            CrashGuard.handleThrowable(throwable, AnrReportUploader::class.java)
        }
    }
}
