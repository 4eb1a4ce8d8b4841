/*
 * Implements WifiSettings by forwarding every call to the documents DAO: the Wi-Fi download flag
 * maps to the DAO's download-only setting, and the read-only flag maps to its read-only setting.
 */
package app.settings

import app.documents.dao.WifiSettings as SettingsDao

class DaoWifiSettings(private val settingsDao: SettingsDao) : app.settings.WifiSettings {

    override fun isWifiDownload() = settingsDao.isWifiDownloadOnly()

    override fun setWifiDownload(isWiFiDownload: Boolean) {
        settingsDao.setWifiDownloadOnly(isWiFiDownload)
    }

    override fun setWifiReadOnly(isWiFiReadOnly: Boolean) {
        settingsDao.setWifiReadOnly(isWiFiReadOnly)
    }

    override fun isWifiReadOnly(): Boolean {
        return settingsDao.isWifiReadOnly()
    }
}
