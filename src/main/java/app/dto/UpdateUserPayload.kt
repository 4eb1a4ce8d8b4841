/*
 * Request body for updating profile fields. Every field is nullable, and the JSON keys firstname
 * and lastname differ from the property names.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class UpdateUserPayload(
    @SerializedName("firstname") val firstName: String?,
    @SerializedName("lastname") val lastName: String?,
    @SerializedName("address") val address: String?,
    @SerializedName("zip") val zip: String?,
    @SerializedName("city") val city: String?,
)
