/*
 * Gson-mapped role response with an optional name and guard name.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class RoleResult(
	@SerializedName("name") var name: String? = null,
	@SerializedName("guard_name") var guardName: String? = null
)
