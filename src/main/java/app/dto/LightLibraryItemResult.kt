package app.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO result for a light library item.
 * @param id the light library item ID.
 * @param hash the light library item hash.
 * @param groupId the light library item group ID.
 */
data class LightLibraryItemResult(
    @SerializedName("id") val id: Long?,
    @SerializedName("hash") val hash: String?,
    @SerializedName("group_id") val groupId: Long?
)
