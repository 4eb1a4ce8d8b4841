package app.dto

import serial.JsonKey

/**
 * Holds only the plans entry, which stays null when the response omits it.
 */
data class ConfigResult(
	@JsonKey("plans") var plans: PlansResult? = null
)
