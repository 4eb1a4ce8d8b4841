package app.dto

import com.fenrivex.model.common.data.Location
import serial.JsonKey

/**
 * Outgoing profile body. toProfilePayload always fills avatar, sending an empty string when there
 * is none.
 */
data class ProfilePayload(
    @JsonKey("avatar") val avatar: String?,
    @JsonKey("birth_year") val birthYear: String,
    @JsonKey("email") val email: String,
    @JsonKey("email_notification") val emailNotification: Boolean,
    @JsonKey("gender") val gender: String,
    @JsonKey("language") val language: String,
    @JsonKey("name") val name: String,
    @JsonKey("push_notification") val pushNotification: Boolean,
    @JsonKey("locations") val locations: List<Location>
)
