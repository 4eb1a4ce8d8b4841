package app.interactor

import app.downloads.DownloadedDocumentDao
import app.library2.LibraryDataSource
import com.fenrivex.model.common.data.FavoriteMagazineState

class FavoriteAdder(
    private val documentsRepository: DownloadedDocumentDao,
    private val librariesRepository: LibraryDataSource
) {

    /**
     * The favorite is saved only after the server accepts it. If sending fails, nothing is
     * saved and the two library sources are never subscribed. They run in order.
     */
    fun addFavoriteMagazine(documentId: String, publicationGroupId: Long, profileId: Long) =
        documentsRepository.sendFavoriteAdded(documentId, profileId)
            .doOnComplete { storeFavoriteMagazine(documentId, publicationGroupId) }
            .andThen(librariesRepository.getErrorState())
            .andThen(librariesRepository.getLibraryState())

    private fun storeFavoriteMagazine(documentId: String, publicationGroupId: Long) =
        documentsRepository.saveFavoriteMagazine(
            FavoriteMagazineState(
                documentId = documentId,
                publicationGroupId = publicationGroupId,
                isFavorite = true
            )
        )
}
