/*
 * Settings state for download mode, carrying only a connection status.
 */
package app.connectivity

data class DownloadSettingsState(
    override val status: ConnectionStatus
): SettingsState(SettingsMode.DOWNLOAD, status)
