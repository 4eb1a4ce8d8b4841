/*
 * Converts SearchItem lists into the two result view-data types: pages items also keep the search
 * term, publication items keep only the item, and map keeps the input order.
 */
package app.search

import com.fenrivex.model.common.data.SearchItem

fun List<SearchItem>.toSearchPagesItems(searchTerm: String): List<SearchPagesItemViewData> =
    map { searchPagesItem -> searchPagesItem.toSearchPagesItem(searchTerm) }

fun SearchItem.toSearchPagesItem(searchTerm: String): SearchPagesItemViewData =
    SearchPagesItemViewData(this, searchTerm)

fun List<SearchItem>.toSearchPublicationItems(): List<SearchPublicationItemViewData> =
    map { searchItem -> searchItem.toSearchPublicationItem() }

fun SearchItem.toSearchPublicationItem(): SearchPublicationItemViewData =
    SearchPublicationItemViewData(this)
