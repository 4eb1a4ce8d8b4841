package app.dto

import com.google.gson.annotations.SerializedName

/**
 * Request body of the device access call, identifying the device by its uuid.
 */
data class CandylandAuthPayload(
    @SerializedName("uuid") val uuid: String,
)
