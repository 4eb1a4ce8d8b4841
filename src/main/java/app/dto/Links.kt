package app.dto

import com.google.gson.annotations.SerializedName

/**
 * Paging links of a response; next is null on the last page.
 */
data class Links(
    @SerializedName("next") val next: String?,
)
