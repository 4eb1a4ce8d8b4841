/*
 * Sealed base for search result view data, exposing the wrapped SearchItem.
 */
package app.search

import com.fenrivex.model.common.data.SearchItem

sealed class SearchResultItem(open val data: SearchItem)
