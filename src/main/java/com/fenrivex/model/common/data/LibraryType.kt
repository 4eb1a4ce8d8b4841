/*
 * Library categories, each carrying the string value that identifies it.
 */
package com.fenrivex.model.common.data

enum class LibraryType(val value: String) {
    FAVORITES("favorites"),
    FOLLOWS("follows"),
    BOOKMARKS("bookmarks"),
    HIDDEN_TITLES("hidden_titles")
}
