/*
 * Email and password request body for user authentication, serialized by Gson.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class UserAuthPayload(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
)
