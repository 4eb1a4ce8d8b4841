/*
 * Full boxed list item with covers, size, group and images; the release date stays as raw text.
 */
package com.fenrivex.model.common.data

import app.tracking.TimestampParser

data class BoxedFullItem(
    val id: String,
    val title: String,
    val description: String,
    val cover: String,
    val width: Int,
    val height: Int,
    val group: Group,
    val covers: Covers?,
    val images: List<Covers>,
    val releaseDate: String?
) : BoxedListItem

/**
 * Parses releaseDate with TimestampParser on every read; a null date gives null.
 */
val BoxedFullItem.releaseDateTimestamp: Long?
    get() = releaseDate?.let { TimestampParser(releaseDate).getTimeMillis() }
