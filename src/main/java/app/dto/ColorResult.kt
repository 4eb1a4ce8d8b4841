package app.dto

import serial.JsonKey

/**
 * Either shade may be absent; toColor turns each into an empty string.
 */
data class ColorResult(
	@JsonKey("light") var light: String? = null,
	@JsonKey("dark") var dark: String? = null
)
