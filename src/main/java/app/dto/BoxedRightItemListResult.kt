/*
 * Holds one boxed-right item as Gson reads it and maps it to the model's BoxedRightItem. It
 * follows the boxed-full pattern but has no width, height or covers.
 */
package app.dto

import com.fenrivex.model.common.data.BoxedRightItem
import com.fenrivex.model.common.data.Covers
import com.fenrivex.model.common.data.emptyGroup
import com.google.gson.annotations.SerializedName

/**
 * Item of a "boxed-right" entry; toBoxedRightItem fills defaults for missing fields.
 */
data class BoxedRightItemListResult(
    @SerializedName("cover") val cover: String?,
    @SerializedName("id") val id: String?,
    @SerializedName("images") val images: List<Covers>?,
    @SerializedName("group") val group: GroupResult?,
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("released_at") val releaseDate: String?,
) : BaseItemResult()

/**
 * Nulls become empty strings, an empty image list and emptyGroup(). releaseDate is passed through
 * unchanged and may stay null.
 */
fun BoxedRightItemListResult.toBoxedRightItem(): BoxedRightItem = BoxedRightItem(
    cover = cover ?: "",
    id = id ?: "",
    images = images ?: emptyList(),
    group = group?.toGroup() ?: emptyGroup(),
    title = title ?: "",
    description = description ?: "",
    releaseDate = releaseDate
)
