/*
 * Loads the newspaper lists and the regional magazines list together, merges them and caches the
 * merged result. zip fails if either source fails, and the cache is then left unwritten.
 */
package app.interactor

import io.reactivex.rxkotlin.Singles
import com.fenrivex.model.common.data.MagazineDocumentList
import app.magazine.repository.DocumentListsRepository
import io.reactivex.Single

open class GetDocumentListsInteractor(
    private val listsRepository: DocumentListsRepository
) {

    /**
     * Keeps every first-source list in order and appends the regional list last; three newspaper
     * lists give four entries.
     */
    private fun mergeDocumentLists(
        pair: Pair<List<MagazineDocumentList>, MagazineDocumentList>
    ): List<MagazineDocumentList> =
        ArrayList<MagazineDocumentList>().apply {
            addAll(pair.first)
            add(pair.second)
        }.toList()

    /**
     * Get all lists(document lists, favorite list) and store the merged result
     * @return List<MagazineDocumentList>
     */
    open fun getDocumentLists(): Single<List<MagazineDocumentList>> =
        Singles.zip(listsRepository.newspapers, listsRepository.getRegionalMagazines())
            .map(::mergeDocumentLists)
            .doOnSuccess { documentLists ->
                listsRepository.setNewspapersCache(documentLists)
            }

}
