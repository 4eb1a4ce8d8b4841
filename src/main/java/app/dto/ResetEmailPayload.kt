package app.dto

import serial.JsonKey

/**
 * The new address is sent twice, as new_email and its confirmation.
 */
data class ResetEmailPayload(
	@JsonKey("email") val email: String,
	@JsonKey("new_email") val newEmail: String,
	@JsonKey("new_email_confirmation") val newEmailConfirmation: String,
)
