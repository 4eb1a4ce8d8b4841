/*
 * One search hit with required id, title and page; the other fields are nullable, several
 * defaulting to null.
 */
package com.fenrivex.model.common.data

data class SearchItem(
    val id: String,
    val image: String?,
    val title: String,
    val page: Int,
    val highlightedDescription: String?,
    val readActionRequired: String? = null,
    val group: NamedModel? = null,
    val covers: Covers? = null,
    val pdfUrl: String? = null,
    val fileSize: Int? = null,
)
