/*
 * Gson body for an email change, carrying the current email and a confirmed new one.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class ResetEmailPayload(
	@SerializedName("email") val email: String,
	@SerializedName("new_email") val newEmail: String,
	@SerializedName("new_email_confirmation") val newEmailConfirmation: String,
)
