/*
 * Request body that sends the refresh token under the JSON key refresh_token.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class UserAuthRefreshPayload(
    @SerializedName("refresh_token") val refreshToken: String
)
