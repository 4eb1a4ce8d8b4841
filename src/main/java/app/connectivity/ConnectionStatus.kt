/*
 * Reasons a connection is usable or restricted, by network type or absence.
 */
package app.connectivity

enum class ConnectionStatus {
    AVAILABLE,
    RESTRICTED_ON_METERED_NETWORK,
    RESTRICTED_ON_MOBILE_NETWORK,
    RESTRICTED_NO_CONNECTION
}
