package app.dto

import serial.JsonKey

/**
 * Both keys are optional; toRole turns missing values into empty strings.
 */
data class RoleResult(
	@JsonKey("name") var name: String? = null,
	@JsonKey("guard_name") var guardName: String? = null
)
