/*
 * Immutable category record whose color is a plain String, not Color.
 */
package com.fenrivex.model.common.data

data class Category(
    val id: Long,
    val slug: String,
    val name: String,
    val iconUrl: String,
    val image: String,
    val color: String,
    val isMainCategory: Boolean,
)
