/*
 * Gson-decoded library section made of a type string and its item list, both possibly null.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class LightLibraryResult(
    @SerializedName("type") val type: String?,
    @SerializedName("data") val data: List<LightLibraryItemResult>?,
)
