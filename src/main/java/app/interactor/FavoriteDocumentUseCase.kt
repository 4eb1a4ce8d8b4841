package app.interactor

import app.downloads.DownloadedDocumentDao
import app.library2.LibraryDataSource
import com.fenrivex.model.common.data.FavoriteMagazineState

open class FavoriteDocumentUseCase (
    private val documentsRepository: DownloadedDocumentDao,
    private val librariesRepository: LibraryDataSource,
) {

    /**
     * Starts from sendFavoriteRemoved for this document and profile. The favorite state saved
     * in the following step always has isFavorite = false, whatever the publication group.
     */
    open fun removeFavoriteMagazine(
        documentId: String,
        publicationGroupId: Long,
        profileId: Long
    ) =
        documentsRepository
            .sendFavoriteRemoved(
                documentId = documentId,
                profileId = profileId
            )
            .doOnComplete {
                documentsRepository.saveFavoriteMagazine(
                    favoriteMagazine = FavoriteMagazineState(
                        documentId = documentId,
                        publicationGroupId = publicationGroupId,
                        isFavorite = false
                    )
                )
            }
            .andThen(librariesRepository.getErrorState())
            .andThen(librariesRepository.getLibraryState())
}
