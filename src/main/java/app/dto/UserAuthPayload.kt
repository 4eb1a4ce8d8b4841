package app.dto

import serial.SerialName

/**
 * The data class toString prints the password, so keep instances out of logs.
 */
data class UserAuthPayload(
    @SerialName("email") val email: String,
    @SerialName("password") val password: String,
)
