package app.dto

import com.fenrivex.model.common.data.Covers
import com.fenrivex.model.common.data.LimitedEdition
import e6.c_2

/**
 * Every field is nullable with a null default. toGroupDownloads substitutes fallbacks for missing
 * values.
 */
internal data class GroupDownloadsResult(
    @c_2("id")
    var id: Long? = null,

    @c_2("name")
    var name: String? = null,

    @c_2("is_following")
    var isFollowing: Boolean? = null,

    @c_2("covers")
    var covers: Covers? = null,

    @c_2("documents")
    var documents: List<DocumentDownloadsResult>? = null,

    @c_2("limited_edition")
    var limitedEdition: LimitedEdition? = null
)
