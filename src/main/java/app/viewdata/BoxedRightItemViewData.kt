/*
 * Data for a right item with cover, images, group, texts and a badge flag; it has no width or
 * height, unlike the full item.
 */
package app.viewdata

import com.fenrivex.model.common.data.CoverImage
import com.fenrivex.model.common.data.Group

data class BoxedRightItemViewData(
    val id: String,
    val cover: String,
    val images: List<CoverImage>,
    val group: Group,
    val title: String,
    val description: String,
    val hasBadge: Boolean
)
