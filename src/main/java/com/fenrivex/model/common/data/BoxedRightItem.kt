/*
 * Immutable item record, usable as a BoxedListItem; releaseDate alone may be null.
 */
package com.fenrivex.model.common.data

data class BoxedRightItem(
    val cover: String,
    val id: String,
    val images: List<Covers>,
    val group : Group,
    val title: String,
    val description: String,
    val releaseDate: String?,
): BoxedListItem
