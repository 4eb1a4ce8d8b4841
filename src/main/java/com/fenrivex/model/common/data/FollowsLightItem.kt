package com.fenrivex.model.common.data

/**
 * Light library item that keeps only the followed item's id.
 */
data class FollowsLightItem(
    override val id: Long
) : LightLibraryItem(id)
