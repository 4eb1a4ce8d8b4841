/*
 * Caches the Wi-Fi-only download and reading flags in memory and writes every change through to
 * SharedPreferences. Both flags default to false when no value is stored.
 */
package app.documents.dao

import android.content.SharedPreferences

class WifiSettings(private val preferences: SharedPreferences) {

    /**
     * Read once at construction, so values later written to these preferences by other code are
     * not seen.
     */
    private var wifiDownloadOnly: Boolean = loadWifiDownloadOnly()
    private var wifiReadOnly: Boolean = loadWifiReadOnly()

    fun isWifiDownloadOnly(): Boolean = wifiDownloadOnly

    fun isWifiReadOnly(): Boolean = wifiReadOnly

    /**
     * The field is updated before the asynchronous apply(), so isWifiDownloadOnly returns the new
     * value immediately.
     */
    fun setWifiDownloadOnly( isWiFiDownloadOnly: Boolean ) {
        this.wifiDownloadOnly = isWiFiDownloadOnly
        preferences.edit()
            .putBoolean( KEY_WIFI_DOWNLOAD_ONLY, isWiFiDownloadOnly )
            .apply()
    }

    fun setWifiReadOnly( isWiFiReadOnly: Boolean ) {
        this.wifiReadOnly = isWiFiReadOnly
        preferences.edit()
            .putBoolean( KEY_WIFI_READ_ONLY, isWiFiReadOnly )
            .apply()
    }

    private fun loadWifiDownloadOnly(): Boolean {
        return preferences.getBoolean( KEY_WIFI_DOWNLOAD_ONLY, false )
    }

    private fun loadWifiReadOnly(): Boolean {
        return preferences.getBoolean( KEY_WIFI_READ_ONLY, false )
    }

    companion object {
        private const val KEY_WIFI_DOWNLOAD_ONLY = "wi_fi_download_only"
        private const val KEY_WIFI_READ_ONLY = "wi_fi_read_only"
    }

}
