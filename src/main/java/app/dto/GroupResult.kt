package app.dto

import com.fenrivex.model.common.data.Covers
import com.fenrivex.model.common.data.LimitedEdition
import e6.c_2

/**
 * Every field is nullable with a null default. topics may hold null entries, which toGroup drops.
 */
internal data class GroupResult(
    @c_2("id")
    var id: Long? = null,

    @c_2("name")
    var name: String? = null,

    @c_2("is_following")
    var isFollowing: Boolean? = null,

    @c_2("is_hidden")
    var isHidden: Boolean? = null,

    @c_2("covers")
    var covers: Covers? = null,

    @c_2("readable")
    var readable: Boolean? = null,

    @c_2("limited_edition")
    var limitedEdition: LimitedEdition? = null,

    @c_2("topics")
    var topics: List<TopicResult?>? = null,

    @c_2("share_link", alternate = ["web_url"])
    var shareLink: String? = null
)
