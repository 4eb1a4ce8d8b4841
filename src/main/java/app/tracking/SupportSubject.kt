/*
 * Builds a support request subject from a fixed title, an optional country, the platform, OS level
 * and build, app version, device model and the user id when present.
 */
package app.tracking

import android.os.Build

object SupportSubject {
    private val OS_VERSION = "${Build.VERSION.SDK_INT}:${Build.VERSION.INCREMENTAL}"
    private val DEVICE_MODEL = "${Build.MANUFACTURER} ${Build.MODEL}"
    private const val HELP_TITLE = "Help with Newsapp"

    // a user id of -1 means there is no user
    fun buildSubject(userId: Long, country: String?): String {
        val id = if (userId != -1L) {
            "($userId)"
        } else {
            ""
        }
        // A null country leaves out its brackets entirely.
        val countryText = if (country != null) "[$country]" else ""
        return "$HELP_TITLE $countryText[android][$OS_VERSION][Version 7.4.1, 3867][$DEVICE_MODEL] $id"
    }
}
