/*
 * Closed hierarchy of per-mode settings states, each exposing a connection status.
 */
package app.connectivity

sealed class SettingsState(
    private val mode: SettingsMode,
    private val connectionStatus: ConnectionStatus
) {
    abstract val status: ConnectionStatus
}
