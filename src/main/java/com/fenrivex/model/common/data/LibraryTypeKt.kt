/*
 * Maps raw strings back to LibraryType, using constants that match each enum value.
 */
package com.fenrivex.model.common.data

private const val FAVORITES_VALUE = "favorites"

private const val FOLLOWS_VALUE = "follows"

private const val BOOKMARKS_VALUE = "bookmarks"

private const val HIDDEN_TITLES_VALUE = "hidden_titles"

/**
 * Matching is exact and case-sensitive, so "Favorites" or any unknown string returns null.
 */
fun String.toLibraryTypeOrNull(): LibraryType? {
    return when (this) {
        FAVORITES_VALUE -> LibraryType.FAVORITES
        FOLLOWS_VALUE -> LibraryType.FOLLOWS
        HIDDEN_TITLES_VALUE -> LibraryType.HIDDEN_TITLES
        BOOKMARKS_VALUE -> LibraryType.BOOKMARKS
        else -> null
    }
}
