/*
 * Search result holding a hit count alongside the list of returned items.
 */
package com.fenrivex.model.common.data

data class SearchInfo(
    val hits: Int,
    val items: List<SearchItem>,
)
