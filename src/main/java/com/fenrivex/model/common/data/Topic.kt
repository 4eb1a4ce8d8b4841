/*
 * Immutable topic record with a numeric id, a name and a slug.
 */
package com.fenrivex.model.common.data

data class Topic(
    val id: Long,
    val name: String,
    val slug: String,
)
