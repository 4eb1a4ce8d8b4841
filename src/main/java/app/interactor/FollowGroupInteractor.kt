/*
 * Unfollows a publication group for a profile through the lists repository, then runs the library
 * retry and library state Completables in order.
 */
package app.interactor

import com.fenrivex.model.common.data.FollowedGroupPair
import app.library2.LibraryDataSource
import app.magazine.repository.DocumentListsRepository
import io.reactivex.Completable

open class FollowGroupInteractor(
    private val listsRepository: DocumentListsRepository,
    private val librariesRepository: LibraryDataSource
) {

    /**
     * Runs only from doOnComplete, so the not-followed write happens only when the profile
     * unfollow call completes without error.
     */
    private fun unfollowPublicationGroup(publicationGroupId: Long) =
        listsRepository.followGroup(FollowedGroupPair(publicationGroupId, false))

    /**
     * On completion the group is written back as not followed; both library states are chained
     * after it.
     */
    open fun followGroup(publicationGroupId: Long, profileId: Long): Completable =
        listsRepository.unfollowPublicationGroup(publicationGroupId, profileId)
            .doOnComplete { unfollowPublicationGroup(publicationGroupId) }
            .andThen(librariesRepository.getRetryState())
            .andThen(librariesRepository.getLibraryState())
}
