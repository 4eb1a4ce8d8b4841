/*
 * Publication result view data; it keeps no search term.
 */
package app.search

import com.fenrivex.model.common.data.SearchItem

data class SearchPublicationItemViewData(override val data: SearchItem):SearchResultItem(data)
