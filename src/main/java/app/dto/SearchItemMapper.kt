/*
 * Maps Gson search results to SearchItem models, putting defaults in place of missing fields.
 */
package app.dto

import com.fenrivex.model.common.data.SearchItem

/**
 * A missing id or title becomes an empty string and a missing page becomes -1; only the first
 * highlight text is kept, or null when none exist.
 */
fun SearchItemResult.toSearchItem(): SearchItem = SearchItem(
        id = id ?: "",
        image = image,
        title = title ?: "",
        page = page ?: -1,
        highlightedDescription = this.highlights?.text?.firstOrNull(),
        readActionRequired = readActionRequired,
        group = group,
        covers = covers,
        pdfUrl = pdfUrl,
        fileSize = fileSize
)

/**
 * A null list gives an empty list, not null.
 */
fun List<SearchItemResult>?.toSearchItemList(): List<SearchItem> =
        this?.map { it.toSearchItem() } ?: emptyList()
