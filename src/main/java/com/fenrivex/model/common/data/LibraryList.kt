/*
 * A titled section of Library entries of one type, with an optional subtitle and more info.
 */
package com.fenrivex.model.common.data

data class LibraryList(
    val type: LibraryType,
    val title: String,
    val subtitle: String? = null,
    val more: MoreInfo? = null,
    val items: List<Library>
)
