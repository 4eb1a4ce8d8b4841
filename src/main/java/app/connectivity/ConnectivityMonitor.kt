/*
 * Contract for a connectivity source: listeners are told the validated flag when it changes, and
 * callers can query validated, Wi-Fi and metered state.
 */
package app.connectivity

interface ConnectivityMonitor {
    fun addListener(listener: ConnectivityListener)
    fun removeListener(listener: ConnectivityListener)
    fun isValidated(): Boolean
    fun isWifi(): Boolean
    fun isMetered(): Boolean

    fun interface ConnectivityListener {
        fun onConnectivityChanged(connected: Boolean)
    }
}
