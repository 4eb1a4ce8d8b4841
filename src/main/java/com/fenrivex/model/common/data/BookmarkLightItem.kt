package com.fenrivex.model.common.data

/**
 * Light version of the bookmarks.
 */
data class BookmarkLightItem(override val id: Long) : LightLibraryItem(id)
