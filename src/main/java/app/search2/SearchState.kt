/*
 * Edits a cached (query, result) pair held in an ExpiringItem. setActionRequired rewrites only
 * label2 of the stored result, and appendPage either extends the cached item list for the same
 * query or replaces the pair outright.
 */
package app.search2

import app.cache.ExpiringItem
import app.dto.ApiMetaData
import app.logging.Logger
import com.fenrivex.model.common.data.SearchInfo
import com.fenrivex.model.common.data.SearchItem

fun ExpiringItem<Pair<String, ApiMetaData<SearchInfo>>>.setActionRequired(
    actionRequired: String?
) {
    // Any Throwable from reading or updating the value is logged and dropped, so the caller never
    // sees a failure.
    try {
        update(getValue().let {(query, searchResults) ->

            val latestSearchInfo = searchResults.copy(
                label2 = actionRequired
            )
            Pair(query, latestSearchInfo)
        })
    } catch(e: Throwable) {
        Logger.log("Unable to update action required. Reason: $e")
    }
}

fun ExpiringItem<Pair<String, ApiMetaData<SearchInfo>>>.appendPage(
    query: String,
    pagedData: ApiMetaData<SearchInfo>
) {
    // If the cache holds "cats" with 20 items and a 10-item page for "cats" arrives, the result
    // has 30 items, old ones first, with the page's metadata. A page for "dogs", or an empty
    // cache, stores just the 10 new items.
    if(hasValue() && getValue().first == query) {
        val (_, searchResults) = getValue()
        val updatedItems = mutableListOf<SearchItem>()
        updatedItems.addAll(searchResults.value.items)
        updatedItems.addAll(pagedData.value.items)

        val latestSearchInfo = pagedData.copy(
            value = searchResults.value.copy(
                items = updatedItems
            )
        )

        update(
            Pair(query, latestSearchInfo)
        )
    } else {
        update(
            Pair(query, pagedData)
        )
    }
}
