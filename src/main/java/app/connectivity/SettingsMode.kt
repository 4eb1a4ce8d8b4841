/*
 * Two settings modes; fromBoolean maps true to DOWNLOAD and false to READ.
 */
package app.connectivity

enum class SettingsMode {
    READ,
    DOWNLOAD;
    companion object {
        fun fromBoolean(isDownloadMode: Boolean): SettingsMode {
            return if (isDownloadMode) DOWNLOAD else READ
        }
    }
}
