/*
 * Reads and writes two Wi-Fi flags: download and read-only.
 */
package app.settings

interface WifiSettings {
    fun isWifiDownload(): Boolean
    fun setWifiDownload(isWiFiDownload: Boolean)
    fun setWifiReadOnly(isWiFiReadOnly: Boolean)
    fun isWifiReadOnly(): Boolean
}
