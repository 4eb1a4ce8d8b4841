package app.dto

import serial.SerialName

/**
 * type stays a raw string until toLightLibrary resolves it; a null data list maps to empty.
 */
data class LightLibraryResult(
    @SerialName("type") val type: String?,
    @SerialName("data") val data: List<LightLibraryItemResult>?,
)
