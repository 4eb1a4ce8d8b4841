/*
 * Data for a left item with a Long id, unlike the String id of the full and right items.
 */
package app.viewdata

import com.fenrivex.model.common.data.CoverImage

data class BoxedLeftItemViewData(
    val id: Long,
    val title: String,
    val description: String,
    val images: List<CoverImage>
)
