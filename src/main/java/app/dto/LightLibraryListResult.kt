package app.dto

import serial.SerialName

/**
 * Any section may be absent; toLightLibraryList maps absent ones to empty libraries.
 */
data class LightLibraryListResult(
    @SerialName("follows") val follows: LightLibraryResult?,
    @SerialName("favorites") val favorites: LightLibraryResult?,
    @SerialName("hidden_titles") val hiddenTitles: LightLibraryResult?,
)
