/*
 * Domain model pairing a top-search id with its publication Group.
 */
package com.fenrivex.model.common.data

data class TopSearch(
    val id: Int,
    val publicationGroup: Group,
)
