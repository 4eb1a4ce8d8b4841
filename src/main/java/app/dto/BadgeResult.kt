package app.dto

import serial.SerialName

/**
 * A null type becomes an empty string in toBadge.
 */
data class BadgeResult(
    @SerialName("type") val type: String?,
)
