/*
 * Holds one country as Gson parses it; any field may be null.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class CountryResult(
    @SerializedName("iso") val iso: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("default") val isDefault: Boolean?
)
