package reports

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONArray
import org.json.JSONObject
import settings.ReportSettings
import java.io.File

/**
 * Files, stack traces and sending for the crash and ANR reports. Reports are sent to the crash
 * reporting service (Crashlytics), one log entry each.
 */
object CrashUtils {

    /** What a send answered: an error, or the answer's JSON ("success"). */
    class UploadResponse(val error: Throwable?, val jsonObject: JSONObject?)

    private const val REPORTS_DIR = "instrument"

    /** Frames of these packages are not the app's own code. */
    private val PLATFORM_PACKAGES = listOf(
        "java.", "javax.", "kotlin.", "kotlinx.", "android.", "androidx.", "com.android.",
        "dalvik.", "libcore.", "sun.", "jdk.", "com.google.android.", "org.robolectric.",
    )

    @JvmStatic
    fun getReportDir(): File = File(ReportSettings.getApplicationContext().cacheDir, REPORTS_DIR)

    @JvmStatic
    fun listReportFiles(): List<File> = listFiles(AnrReport.ReportType.CrashReport)

    @JvmStatic
    fun listAnrReportFiles(): List<File> = listFiles(AnrReport.ReportType.Anr)

    private fun listFiles(type: AnrReport.ReportType): List<File> =
        getReportDir().listFiles { file -> file.name.startsWith(type.filePrefix) }?.toList().orEmpty()

    private fun isAppFrame(element: StackTraceElement): Boolean =
        PLATFORM_PACKAGES.none { element.className.startsWith(it) }

    /** A throwable is reported when it or one of its causes passed through the app's code. */
    @JvmStatic
    fun isReportable(e: Throwable?): Boolean {
        var current = e
        while (current != null) {
            if (current.stackTrace.any(::isAppFrame)) return true
            current = current.cause?.takeIf { it !== current }
        }
        return false
    }

    /** A blocked thread is reported when it is blocked in the app's code. */
    @JvmStatic
    fun isReportable(thread: Thread): Boolean = thread.stackTrace.any(::isAppFrame)

    @JvmStatic
    fun getStackTrace(thread: Thread): String = framesToJson(thread.stackTrace)

    @JvmStatic
    fun getStackTrace(e: Throwable): String {
        val frames = JSONArray()
        var current: Throwable? = e
        while (current != null) {
            current.stackTrace.forEach { frames.put(it.toString()) }
            current = current.cause?.takeIf { it !== current }
        }
        return frames.toString()
    }

    private fun framesToJson(frames: Array<StackTraceElement>): String =
        JSONArray().apply { frames.forEach { put(it.toString()) } }.toString()

    /**
     * Sends the reports under key; an empty list sends nothing and gets no answer.
     */
    @JvmStatic
    fun sendReports(key: String, reports: JSONArray, callback: (UploadResponse) -> Unit) {
        if (reports.length() == 0) return
        val response = try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            for (i in 0 until reports.length()) {
                crashlytics.log("$key: ${reports.get(i)}")
            }
            UploadResponse(null, JSONObject().put("success", true))
        } catch (e: Exception) {
            UploadResponse(e, null)
        }
        callback(response)
    }
}
