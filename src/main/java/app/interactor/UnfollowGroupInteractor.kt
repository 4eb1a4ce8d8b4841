/*
 * Unfollows a publication group by calling unhidePublicationGroup remotely and then recording a
 * HiddenGroupPair with false locally. After that it runs the library error, retry, pending and
 * library state completables one after another. A failure at any step stops the remaining ones.
 */
package app.interactor

import app.library2.LibraryDataSource
import app.magazine.repository.DocumentListsRepository
import com.fenrivex.model.common.data.HiddenGroupPair
import io.reactivex.Completable

class UnfollowGroupInteractor(
    private val listsRepository: DocumentListsRepository,
    private val librariesRepository: LibraryDataSource,
) {
    fun unfollowGroup(publicationGroupId: Long, profileId: Long): Completable =
        listsRepository.unhidePublicationGroup(publicationGroupId, profileId).doOnComplete {
            listsRepository.hideGroup(HiddenGroupPair(publicationGroupId, false))
        }.andThen(librariesRepository.getErrorState())
            .andThen(librariesRepository.getRetryState())
            .andThen(librariesRepository.getPendingState())
            .andThen(librariesRepository.getLibraryState())
}
