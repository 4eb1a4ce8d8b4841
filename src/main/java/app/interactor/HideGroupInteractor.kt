package app.interactor

import app.downloads.DownloadedDocumentDao
import app.library2.LibraryDataSource
import app.magazine.repository.DocumentListsRepository
import com.fenrivex.model.common.data.FollowedGroupPair
import com.fenrivex.model.common.data.HiddenGroupPair
import z8.b_2

class HideGroupInteractor(
    private val listsRepository: DocumentListsRepository,
    private val documentsRepository: DownloadedDocumentDao,
    private val librariesRepository: LibraryDataSource
) {
    fun hideGroup(publicationGroupId: Long, profileId: Long): b_2 {
        return this.listsRepository
            .hidePublicationGroup(publicationGroupId, profileId)
            .i {
                // Hiding also unfollows the group and deletes its downloaded documents before
                // marking it hidden.
                this.listsRepository.setFollowedGroup(FollowedGroupPair(publicationGroupId, false))
                this.documentsRepository.deleteGroup(publicationGroupId)
                this.listsRepository.setHiddenGroup(HiddenGroupPair(publicationGroupId, true))
            }
            .b(listsRepository.refreshLists())
            .b(librariesRepository.errorState)
            .b(librariesRepository.retryState)
            .b(librariesRepository.pendingState)
            .b(librariesRepository.libraryState)
    }
}
