/*
 * Holds one boxed-full item as Gson reads it and turns it into the model's BoxedFullItem. Any key
 * may be missing from the JSON, so every property is nullable here and the conversion decides the
 * fallback.
 */
package app.dto

import com.fenrivex.model.common.data.BoxedFullItem
import com.fenrivex.model.common.data.Covers
import com.fenrivex.model.common.data.emptyGroup
import com.google.gson.annotations.SerializedName

/**
 * Item of a "boxed-full" entry; toBoxedFullItem fills defaults for missing fields.
 */
data class BoxedFullItemListResult(
    @SerializedName("id") val id: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("width") val width: Int?,
    @SerializedName("height") val height: Int?,
    @SerializedName("group") val group: GroupResult?,
    @SerializedName("covers") val covers: Covers?,
    @SerializedName("images") val images: List<Covers>?,
    @SerializedName("released_at") val releaseDate: String?,
) : BaseItemResult()

/**
 * Missing strings become empty, width and height become 0, images becomes an empty list and group
 * becomes emptyGroup(). Covers and releaseDate stay nullable. For example, JSON with only an id
 * gives a 0 by 0 item with empty texts.
 */
fun BoxedFullItemListResult.toBoxedFullItem(): BoxedFullItem = BoxedFullItem(
    id = id ?: "",
    title = title ?: "",
    description = description ?: "",
    cover = cover ?: "",
    width = width ?: 0,
    height = height ?: 0,
    group = group?.toGroup() ?: emptyGroup(),
    covers = covers,
    images = images ?: emptyList(),
    releaseDate = releaseDate
)
