/*
 * Holds group-with-documents JSON as Gson reads it; every field is nullable, and toGroupDownloads
 * supplies fallbacks.
 */
package app.dto

import com.fenrivex.model.common.data.Covers
import com.fenrivex.model.common.data.LimitedEdition
import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor, which
 * Gson can use.
 */
data class GroupDownloadsResult(
    @SerializedName("id")
    var id: Long? = null,

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("is_following")
    var isFollowing: Boolean? = null,

    @SerializedName("covers")
    var covers: Covers? = null,

    @SerializedName("documents")
    var documents: List<DocumentDownloadsResult>? = null,

    @SerializedName("limited_edition")
    var limitedEdition: LimitedEdition? = null
)
