/*
 * Request body for a password change, serialized by Gson under snake_case keys.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class ChangePasswordPayload(
    @SerializedName("password") val password: String,
    @SerializedName("new_password") val newPassword: String,
    @SerializedName("new_password_confirmation") val newPasswordConfirmation: String,
)
