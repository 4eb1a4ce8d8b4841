/*
 * Pairs a group's identity and covers with its downloaded documents; only isFollowing is mutable.
 */
package com.fenrivex.model.common.data

data class GroupDownloads(
    val id: Long,
    val name: String,
    var isFollowing: Boolean,
    val covers: Covers? = null,
    val documents: List<DocumentDownloads>,
    val limitedEdition: LimitedEdition? = null
)
