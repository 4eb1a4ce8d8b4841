package app.dto

import serial.SerialName

/**
 * Response envelope: data and errors are nullable, and errors maps keys to lists of messages.
 */
data class ApiResult<T>(
    @SerialName("success") val success: Boolean,
    @SerialName("data") val data: T?,
    @SerialName("errors") val errors: Map<String, List<String>>?,
    @SerialName("message") val message: String,
    @SerialName("code") val code: String,
    @SerialName("links") val links: Links?,
    @SerialName("method") val method: String,
    @SerialName("action_required") val actionRequired: String?,
)
