/*
 * Gson-mapped configuration response whose only field is the optional plans.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class ConfigResult(
	@SerializedName("plans") var plans: PlansResult? = null
)
