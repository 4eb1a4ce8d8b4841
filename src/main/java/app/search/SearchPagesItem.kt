/*
 * Page search result view data pairing a SearchItem with its query term.
 */
package app.search

import com.fenrivex.model.common.data.SearchItem

data class SearchPagesItemViewData(
    override val data: SearchItem,
    val searchTerm: String
):SearchResultItem(data)
