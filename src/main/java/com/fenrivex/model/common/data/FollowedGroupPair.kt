package com.fenrivex.model.common.data

/**
 * Keeps only the publication group's [id] and [isFollowing].
 * */
data class FollowedGroupPair(
    override val id: Long,
    var isFollowing: Boolean
) : PublicationGroupPair(id)
