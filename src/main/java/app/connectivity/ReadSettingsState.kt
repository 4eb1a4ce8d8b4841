/*
 * Settings state for read mode, carrying only a connection status.
 */
package app.connectivity

data class ReadSettingsState(
    override val status: ConnectionStatus
): SettingsState(SettingsMode.READ, status)
