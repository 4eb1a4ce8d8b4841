/*
 * Records which page a profile has bookmarked in one document.
 */
package com.fenrivex.model.common.data

data class UserBookmark(
    val documentId: String,
    val profileId: Long,
    val bookmarkedPage: Int
)
