/*
 * Gson-decoded badge whose type may be missing from the JSON.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class BadgeResult(
    @SerializedName("type") val type: String?,
)
