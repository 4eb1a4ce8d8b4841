/*
 * Describes publication group JSON as Gson reads it, with nullable fields that toGroup later fills
 * with defaults.
 */
package app.dto

import com.fenrivex.model.common.data.Covers
import com.fenrivex.model.common.data.LimitedEdition
import com.google.gson.annotations.SerializedName

data class GroupResult(
    @SerializedName("id")
    var id: Long? = null,

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("is_following")
    var isFollowing: Boolean? = null,

    @SerializedName("is_hidden")
    var isHidden: Boolean? = null,

    @SerializedName("covers")
    var covers: Covers? = null,

    @SerializedName("readable")
    var readable: Boolean? = null,

    @SerializedName("limited_edition")
    var limitedEdition: LimitedEdition? = null,

    @SerializedName("topics")
    var topics: List<TopicResult?>? = null,

    @SerializedName("share_link", alternate = ["web_url"])
    var shareLink: String? = null
)
