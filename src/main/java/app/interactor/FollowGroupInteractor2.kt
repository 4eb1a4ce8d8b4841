/*
 * Follows a publication group on the server. Only after that completes does it record the followed
 * pair locally and then run the library retry and state completables in order. A remote failure
 * skips the local record and both later steps.
 */
package app.interactor

import app.library2.LibraryDataSource
import app.magazine.repository.DocumentListsRepository
import com.fenrivex.model.common.data.FollowedGroupPair
import io.reactivex.Completable

class FollowGroupInteractor2(
    private val listsRepository: DocumentListsRepository,
    private val librariesRepository: LibraryDataSource,
) {
    fun followGroup(publicationGroupId: Long, profileId: Long): Completable =
        listsRepository.followPublicationGroup(publicationGroupId, profileId)
            .doOnComplete { listsRepository.followGroup(FollowedGroupPair(publicationGroupId, true)) }
            .andThen(librariesRepository.getRetryState())
            .andThen(librariesRepository.getLibraryState())
}
