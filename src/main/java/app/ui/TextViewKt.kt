/*
 * Formats and sets TextView text. On a formatting exception it logs and keeps the previous text.
 */
package app.ui

import android.util.Log
import android.widget.TextView

fun TextView.setFormattedText(value: String, vararg formatArgs: Any) {
    try {
        text = String.format(value, *(formatArgs.copyOf()))
    } catch (ex: Exception) {
        Log.e("javaClass", "Wrong string formatting for $value. Expecting arguments: $formatArgs")
    }
}
