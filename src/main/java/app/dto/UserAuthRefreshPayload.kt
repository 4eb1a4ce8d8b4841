package app.dto

import serial.SerialName

/**
 * Carries a refresh_token, as returned in UserAuthResult, for the refresh request.
 */
data class UserAuthRefreshPayload(
    @SerialName("refresh_token") val refreshToken: String
)
