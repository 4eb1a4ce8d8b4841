/*
 * Parses a timestamp once, at construction, using a pattern and an optional zone, then gives it as
 * epoch milliseconds or reformats it. Short month names are made from the full names cut to three
 * letters. An unparseable string gives null millis and "".
 */
package app.tracking

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.TimeZone

class TimestampParser(
    private val timestamp: String,
    timeZone: TimeZone? = null,
    pattern: String = "yyyy-MM-dd HH:mm:ss"
) {
    private val format: SimpleDateFormat = (DateFormat.getInstance() as SimpleDateFormat).apply {
        applyPattern(pattern)
        timeZone?.let { this@apply.timeZone = it }
        // do not display months longer than 3 characters
        val symbols = dateFormatSymbols
        symbols.shortMonths = symbols.months.map { it.safeSubstring(0..2) }
            .toTypedArray()
        dateFormatSymbols = symbols
    }
    private val date = try {
        format.parse(timestamp)
    } catch (e: Exception) {
        null
    }

    fun getTimeMillis(): Long? = date?.time

    fun formatDate(dayMonthPattern: String): String {
        // This changes the shared format's pattern, which stays in place; the date was already
        // parsed, so only output is affected.
        format.applyPattern(dayMonthPattern)
        return if (date != null) format.format(date) else ""
    }

    companion object {
        const val SHORT_DATE_LENGTH = 8
    }
}
