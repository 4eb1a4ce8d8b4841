/*
 * Gson-mapped pair of light and dark color strings, both optional.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class ColorResult(
	@SerializedName("light") var light: String? = null,
	@SerializedName("dark") var dark: String? = null
)
