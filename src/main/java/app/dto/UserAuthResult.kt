/*
 * Decoded token response. cookies is transient, so Gson skips it. It must be assigned before it is
 * read, or reading it throws.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class UserAuthResult(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("expires_in") val expiresIn: Long,
    @SerializedName("refresh_token") val refreshToken: String,
) {
    @Transient lateinit var cookies: String
}
