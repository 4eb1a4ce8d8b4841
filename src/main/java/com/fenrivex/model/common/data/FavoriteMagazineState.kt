/*
 * Favorite status of one document; isFavorite can change in place.
 */
package com.fenrivex.model.common.data

data class FavoriteMagazineState(
    val documentId: String,
    val publicationGroupId: Long,
    var isFavorite: Boolean
)
