/*
 * Plain data for one boxed entry: name, description and cover images.
 */
package com.fenrivex.model.common.data

data class BoxedLeftItem(
    val description: String,
    val id: Long,
    val images: List<Covers>,
    val name: String
) : BoxedListItem
