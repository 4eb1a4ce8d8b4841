package app.dto

import serial.SerialName

/**
 * Every field is nullable, so whether a null is sent or dropped depends on the serializer.
 */
data class UpdateUserPayload(
    @SerialName("firstname") val firstName: String?,
    @SerialName("lastname") val lastName: String?,
    @SerialName("address") val address: String?,
    @SerialName("zip") val zip: String?,
    @SerialName("city") val city: String?,
)
