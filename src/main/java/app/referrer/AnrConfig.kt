package app.referrer

import settings.ReportSettings

object AnrConfig {

    /**
     * While reporting is off, saved crash and ANR reports stay on the device and are not sent.
     */
    @JvmStatic
    fun isReportingRestricted(): Boolean = !ReportSettings.isReportingEnabled()
}
