package com.fenrivex.model.common.data

/**
 * Light library item that keeps only a favorite's id, document hash and publication group id.
 */
data class FavoriteLightItem(
    override val id: Long,
    val documentHash: String,
    val publicationGroupId: Long
) : LightLibraryItem(id)
