/*
 * Persists one "do not show again" flag for the media elements dialog in private
 * SharedPreferences, reading it once at construction and writing it through on every assignment.
 */
package app.pdf.fragment

import android.content.Context
import androidx.core.content.edit

class MediaDialogPrefs(context: Context) {

    private val prefs = context.getSharedPreferences(
        "com.fenrivex.pdfium.PdfFragmentStorage",
        Context.MODE_PRIVATE
    )


    private fun loadDoNotShowAgain(): Boolean {
        return prefs.getBoolean("doNotShowMedialElementsDialogAgain", false)
    }

    var doNotShowAgain: Boolean = loadDoNotShowAgain()
        set(value) {
            field = value
            prefs.edit { putBoolean("doNotShowMedialElementsDialogAgain", value) }
        }
}
