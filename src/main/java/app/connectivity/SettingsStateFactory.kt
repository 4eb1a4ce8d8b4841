/*
 * Maps a mode and status to the matching read or download state object.
 */
package app.connectivity

object SettingsStateFactory {
    fun create(mode: SettingsMode, status: ConnectionStatus) = when(mode) {
        SettingsMode.READ -> ReadSettingsState(status)
        SettingsMode.DOWNLOAD -> DownloadSettingsState(status)
    }
}
