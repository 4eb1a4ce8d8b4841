package app.anr

import N2.G_2
import N2.z_2
import app.referrer.O_2
import i3.c_2
import i3.k_2
import l3.a_2
import org.json.JSONArray
import org.json.JSONException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

object AnrReportUploader {

    /**
     * Makes the initialize body run at most once, however many times it is called.
     */
    private val started = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun initialize() {
        if (a_2.d(AnrReportUploader::class.java)) return
        try {
            // getAndSet returns the previous value, so every call after the first returns here.
            if (started.getAndSet(true)) {
                return
            }
            if (z_2.p()) {
                sendReports()
            }
            // The watchdog starts even when z_2.p() is false and stored reports are not sent.
            AnrWatchdog.start()
        } catch (throwable: Throwable) {
            a_2.b(throwable, AnrReportUploader::class.java)
        }
    }

    @JvmStatic
    fun sendReports() {
        if (a_2.d(AnrReportUploader::class.java)) return
        try {
            if (O_2.a0()) return

            val reportFiles = k_2.l()
            // Only reports whose f() is true are kept, ordered by b; if b throws, the pair counts
            // as equal.
            val reports =
                List(reportFiles.size, { index -> c_2.a_2.d(reportFiles[index]) }).filter { report -> report.f() }
                    .sortedWith { report1, report2 ->
                        if (a_2.d(AnrReportUploader::class.java)) {
                            0
                        } else {
                            try {
                                report1.b(report2)
                            } catch (throwable: Throwable) {
                                a_2.b(throwable, AnrReportUploader::class.java)
                                0
                            }
                        }
                    }
            // At most five reports are uploaded at once
            val jsonReports = JSONArray()
            // For example, eight stored reports send only the first five after sorting.
            for (i in 0 until min(reports.size, 5)) {
                jsonReports.put(reports[i])
            }
            k_2.s("anr_reports", jsonReports) { response: G_2 ->
                if (a_2.d(AnrReportUploader::class.java)) return@s
                try {
                    try {
                        // Reports get a() only when b() is null and success is true; a
                        // JSONException from getBoolean leaves them unchanged.
                        if (response.b() == null) {
                            val success = response.d()?.getBoolean("success")
                            if (success == true) {
                                for (report in reports) {
                                    report.a()
                                }
                            }
                        }
                    } catch (exception: JSONException) {
                    }
                } catch (throwable: Throwable) {
                    a_2.b(throwable, AnrReportUploader::class.java)
                }
            }
        } catch (throwable: Throwable) {
            a_2.b(throwable, AnrReportUploader::class.java)
        }
    }
}
