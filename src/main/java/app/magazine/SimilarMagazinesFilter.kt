/*
 * Used as a function, it drops every search item whose id equals the given id and keeps the rest
 * in their order.
 */
package app.magazine

import com.fenrivex.model.common.data.SearchInfo
import com.fenrivex.model.common.data.SearchItem

class SimilarMagazinesFilter(private val id: String) : (SearchInfo) -> List<SearchItem> {

  override fun invoke(similarMagazines: SearchInfo): List<SearchItem> = similarMagazines.items.filter { it.id != id }
}
