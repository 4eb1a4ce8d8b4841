/*
 * Data for one full item: texts, cover, pixel size, group, an optional cover image, an image list
 * and a badge flag.
 */
package app.viewdata

import com.fenrivex.model.common.data.CoverImage
import com.fenrivex.model.common.data.Group

data class BoxedFullItemViewData(
    val id: String,
    val title: String,
    val description: String,
    val cover: String,
    val width: Int,
    val height: Int,
    val group: Group,
    val covers: CoverImage?,
    val images: List<CoverImage>,
    val hasBadge: Boolean
)
