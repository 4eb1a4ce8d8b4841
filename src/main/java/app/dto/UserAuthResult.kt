package app.dto

import serial.SerialName

data class UserAuthResult(
    @SerialName("access_token") val accessToken: String,
    @SerialName("expires_in") val expiresIn: Long,
    @SerialName("refresh_token") val refreshToken: String,
) {
    /**
     * Not serialized; set by withCookies, and reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @Transient lateinit var cookies: String
}
