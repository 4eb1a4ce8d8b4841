/*
 * Data-class mode holding a group name; two instances are equal when their names match.
 */
package app.util

data class LimitedEditionExpiredMode(val groupName: String) : AppMode()
