package app.interactor

import com.fenrivex.model.common.data.FollowedGroupPair
import app.library2.LibraryDataSource
import app.magazine.repository.DocumentListsRepository
import z8.b_2

open class FollowGroupInteractor(
    private val listsRepository: DocumentListsRepository,
    private val librariesRepository: LibraryDataSource
) {

    private fun unfollowPublicationGroup(publicationGroupId: Long) =
        listsRepository.setFollowedGroup(FollowedGroupPair(publicationGroupId, false))

    /**
     * On the i handler the group is written back as not followed; both library states are chained
     * after with b.
     */
    open fun followGroup(publicationGroupId: Long, profileId: Long): b_2 =
        listsRepository.followPublicationGroup(publicationGroupId, profileId)
            .i { unfollowPublicationGroup(publicationGroupId) }
            .b(librariesRepository.retryState)
            .b(librariesRepository.libraryState)
}
