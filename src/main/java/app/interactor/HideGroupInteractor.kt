/*
 * Hides a publication group for a profile, then updates local group state and refreshes library
 * state, all as one ordered Completable. Each step starts only after the previous one completes,
 * and any error skips every later step.
 */
package app.interactor

import app.downloads.DownloadedDocumentDao
import app.library2.LibraryDataSource
import app.magazine.repository.DocumentListsRepository
import com.fenrivex.model.common.data.FollowedGroupPair
import com.fenrivex.model.common.data.HiddenGroupPair
import io.reactivex.Completable

class HideGroupInteractor(
    private val listsRepository: DocumentListsRepository,
    private val documentsRepository: DownloadedDocumentDao,
    private val librariesRepository: LibraryDataSource
) {
    fun hideGroup(publicationGroupId: Long, profileId: Long): Completable {
        // The local follow, favorite and hidden updates run only after the remote hide completes;
        // an exception thrown inside doOnComplete becomes the chain's error, so the cache clear
        // and library state steps are skipped.
        return this.listsRepository
            .hidePublicationGroup(publicationGroupId, profileId)
            .doOnComplete {
                // Hiding also unfollows the group and clears its cached favorite states before
                // marking it hidden.
                this.listsRepository.followGroup(FollowedGroupPair(publicationGroupId, false))
                this.documentsRepository.clearGroupFavorites(publicationGroupId)
                this.listsRepository.hideGroup(HiddenGroupPair(publicationGroupId, true))
            }
            .andThen(listsRepository.clearCache())
            .andThen(librariesRepository.getErrorState())
            .andThen(librariesRepository.getRetryState())
            .andThen(librariesRepository.getPendingState())
            .andThen(librariesRepository.getLibraryState())
    }
}
