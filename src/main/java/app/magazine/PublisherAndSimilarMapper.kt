/*
 * Turns the paired results of a publisher list load and a similar-magazine search into display
 * data, dropping any entry whose id equals excludedId from both lists. As a side effect it stores
 * the built details on the presenter before it returns the filtered pair.
 */
package app.magazine

import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.MagazineDocumentList
import com.fenrivex.model.common.data.SearchInfo
import com.fenrivex.model.common.data.SearchItem

class PublisherAndSimilarMapper(
    val publisherId: Long,
    val presenter: MagazineDetailPresenter,
    val document: MagazineDocument,
    val excludedId: String
) :
    (Pair<MagazineDocumentList, SearchInfo>) -> Pair<PublisherViewData, List<SearchItem>> {

  override fun invoke(it: Pair<MagazineDocumentList, SearchInfo>): Pair<PublisherViewData, List<SearchItem>> {
    val publisher = it.first
    val similarItems = it.second

    val magazineListViewData = PublisherViewData(
        publisherId,
        publisher.title,
        publisher.items.filter { it.id != excludedId })

    val filteredSimilarItems = similarItems.items.filter { it.id != excludedId }

    // Assigned before returning, so the presenter's details hold the same filtered lists that the
    // caller receives.
    presenter.magazineDetails = document.toViewData(presenter.resources, magazineListViewData, filteredSimilarItems)

    return Pair(magazineListViewData, filteredSimilarItems)
  }
}
