/*
 * Holds one library entry: its ids, title and name, an optional bookmark page, cover sets, a
 * linked magazine document and a group.
 */
package com.fenrivex.model.common.data

data class Library(
    val id: String,
    val hash: String = "",
    val page: Int? = null,
    val title: String,
    val name: String,
    val covers: Covers? = null,
    val images: Covers? = null,
    val magazineDocument: MagazineDocument? = null,
    val group: Group? = null
)
