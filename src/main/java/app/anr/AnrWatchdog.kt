/*
 * Polls on one background thread for this app being listed as not responding, and saves an ANR
 * report when it is. start schedules checkRunnable, and each run gets ActivityManager from the
 * application context and hands it to checkProcessErrorStates. That method matches NOT_RESPONDING
 * entries against this app's uid and captures the main thread's stack trace. lastReport holds the
 * last saved trace so an unchanged one is not saved again.
 */
package app.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import guard.CrashGuard
import reports.AnrReport
import reports.CrashUtils
import settings.ReportSettings
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object AnrWatchdog {

    private val appUid = Process.myUid()

    private val scheduler = Executors.newSingleThreadScheduledExecutor()

    private var lastReport: String? = ""

    private val checkRunnable = Runnable { checkAppNotResponding() }

    @JvmStatic
    private fun checkAppNotResponding() {
        if (CrashGuard.isObjectDisabled(AnrWatchdog::class.java)) return
        try {
            val activityManager = ReportSettings.getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE
            ) as ActivityManager
            checkProcessErrorStates(activityManager)
        } catch (exception: Exception) {
        } catch (throwable: Throwable) {
            CrashGuard.handleThrowable(throwable, AnrWatchdog::class.java)
        }
    }

    @JvmStatic
    fun checkProcessErrorStates(am: ActivityManager?) {
        if (CrashGuard.isObjectDisabled(AnrWatchdog::class.java)) return
        try {
            if (am == null) return
            val states = am.processesInErrorState ?: return
            for (state in states) {
                if (state.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING && state.uid == appUid) {
                    val mainThread = Looper.getMainLooper().thread
                    val report = CrashUtils.getStackTrace(mainThread)
                    // A hang that lasts several polls yields the same main-thread trace each time,
                    // so only the first poll saves a report; a new trace must also pass
                    // isReportable.
                    if (report != lastReport && CrashUtils.isReportable(mainThread)) {
                        lastReport = report
                        AnrReport.AnrReportFactory.build(state.shortMsg, report).save()
                    }
                }
            }
        } catch (throwable: Throwable) {
            CrashGuard.handleThrowable(throwable, AnrWatchdog::class.java)
        }
    }

    @JvmStatic
    fun start() {
        if (CrashGuard.isObjectDisabled(AnrWatchdog::class.java)) return
        try {
            // The first run is immediate, and each later run starts 500 ms after the previous one
            // ends, so slow checks never overlap.
            scheduler.scheduleWithFixedDelay(checkRunnable, 0, 500, TimeUnit.MILLISECONDS)
        } catch (throwable: Throwable) {
            CrashGuard.handleThrowable(throwable, AnrWatchdog::class.java)
        }
    }
}
