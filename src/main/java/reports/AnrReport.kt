/*
 * Models one stored crash or ANR report and its JSON file. The factory names new files after type
 * and creation time, load reads one back, save writes it and delete removes it. The type comes
 * from the file name prefix; the other fields come from the JSON body.
 */
package reports

import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * A crash or ANR report kept as one JSON file in the reports directory until it is sent.
 */
class AnrReport private constructor(
    private val file: File,
    val type: ReportType?,
    val timestamp: Long?,
    val cause: String?,
    val stackTrace: String?,
) {

    enum class ReportType(val filePrefix: String) {
        CrashReport("crash_log_"),
        Anr("anr_log_");
    }

    /**
     * The cause may be absent. A report lacking type, timestamp or stack trace is invalid, and
     * save never writes it.
     */
    fun isValid(): Boolean = type != null && timestamp != null && stackTrace != null

    /** Newer reports sort first. */
    fun compareWith(other: AnrReport): Int = compareValues(other.timestamp, timestamp)

    fun save() {
        if (!isValid()) return
        file.parentFile?.mkdirs()
        file.writeText(toJson().toString())
    }

    fun delete() {
        file.delete()
    }

    private fun toJson(): JSONObject = JSONObject().apply {
        // org.json drops a key whose value is null, so a report without a cause is stored with no
        // reason key and loads back with a null cause.
        put(KEY_TYPE, type?.name)
        put(KEY_TIMESTAMP, timestamp)
        put(KEY_CAUSE, cause)
        put(KEY_STACK_TRACE, stackTrace)
    }

    override fun toString(): String = toJson().toString()

    companion object AnrReportFactory {
        private const val KEY_TYPE = "type"
        private const val KEY_TIMESTAMP = "timestamp"
        // These stored key names differ from the property names; changing them makes existing
        // files load as invalid.
        private const val KEY_CAUSE = "reason"
        private const val KEY_STACK_TRACE = "callstack"

        /** A stored report; an unreadable file gives an invalid one. */
        @JvmStatic
        fun load(file: File): AnrReport {
            val json = try {
                JSONObject(file.readText())
            } catch (e: JSONException) {
                null
            } catch (e: java.io.IOException) {
                null
            }
            // A missing key yields null rather than the opt default. For example, a file without a
            // timestamp loads as invalid instead of getting timestamp 0.
            return AnrReport(
                file,
                ReportType.values().firstOrNull { file.name.startsWith(it.filePrefix) },
                json?.optLong(KEY_TIMESTAMP)?.takeIf { json.has(KEY_TIMESTAMP) },
                json?.optString(KEY_CAUSE)?.takeIf { json.has(KEY_CAUSE) },
                json?.optString(KEY_STACK_TRACE)?.takeIf { json.has(KEY_STACK_TRACE) },
            )
        }

        @JvmStatic
        fun build(e: Throwable, type: ReportType): AnrReport =
            newReport(type, e.toString(), CrashUtils.getStackTrace(e))

        /** An ANR report: the system's short message and the main thread's stack. */
        @JvmStatic
        fun build(cause: String?, stackTrace: String): AnrReport =
            newReport(ReportType.Anr, cause, stackTrace)

        private fun newReport(type: ReportType, cause: String?, stackTrace: String): AnrReport {
            val timestamp = System.currentTimeMillis()
            // For example, an ANR created at 123 goes to anr_log_123.json; that prefix is what
            // load and the file listing match on.
            val file = File(CrashUtils.getReportDir(), "${type.filePrefix}$timestamp.json")
            return AnrReport(file, type, timestamp, cause, stackTrace)
        }
    }
}
