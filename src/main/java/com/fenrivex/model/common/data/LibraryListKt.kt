/*
 * Builds a placeholder list with FAVORITES type, an empty title and no items.
 */
package com.fenrivex.model.common.data

fun emptyLibraryList(): LibraryList =
    LibraryList(
        type = LibraryType.FAVORITES,
        title = "",
        items = emptyList()
    )
