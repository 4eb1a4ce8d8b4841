/*
 * Gson request body for saving a profile, with the snake_case JSON keys set by each
 * SerializedName. Every field except avatar is non-null, so the caller must supply every other
 * value.
 */
package app.dto

import com.fenrivex.model.common.data.Location
import com.google.gson.annotations.SerializedName

data class ProfilePayload(
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("birth_year") val birthYear: String,
    @SerializedName("email") val email: String,
    @SerializedName("email_notification") val emailNotification: Boolean,
    @SerializedName("gender") val gender: String,
    @SerializedName("language") val language: String,
    @SerializedName("name") val name: String,
    @SerializedName("push_notification") val pushNotification: Boolean,
    @SerializedName("locations") val locations: List<Location>
)
