package app.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO result for a top search.
 * @param id the search id.
 * @param publicationGroup the publication group.
 */
data class TopSearchResult(
    @SerializedName("id") val id: Int?,
    @SerializedName("group") val publicationGroup: GroupResult?
)
