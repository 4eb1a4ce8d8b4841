/*
 * With full access, loads the user's light library lists on an IO thread and copies them into
 * local stores. Trial access completes at once without loading anything. On success, the result's
 * label2 becomes the required action and each followed group, favorite magazine and hidden title
 * is marked locally. On failure, an API message error code becomes the required action. The error
 * is then dropped, so the returned Completable completes instead of failing.
 */
package app.interactor

import app.downloads.DownloadedDocumentDao
import app.dto.ApiMetaData
import app.library2.LibraryDataSource
import app.magazine.repository.DocumentListsRepository
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.FavoriteLightItem
import com.fenrivex.model.common.data.FavoriteMagazineState
import com.fenrivex.model.common.data.FollowedGroupPair
import com.fenrivex.model.common.data.HiddenGroupPair
import com.fenrivex.model.common.data.LightLibraryList
import com.fenrivex.model.common.network.util.ErrorException
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import settings.AccessLevel

class LibrariesLoader(
    private val librariesRepos: LibraryDataSource,
    private val documentListsRepository: DocumentListsRepository,
    private val documentsRepos: DownloadedDocumentDao
) {

    /**
     * doOnSuccess and doOnError sit before ignoreElement and onErrorComplete, so results are
     * handled and errors recorded before being discarded. An exception thrown while syncing also
     * reaches doOnError and is swallowed.
     */
    fun loadLibraries(accessMode: AccessLevel) = when (accessMode) {
        AccessLevel.FULL_ACCESS -> librariesRepos.observeLightLibraries()
            .subscribeOn(Schedulers.io())
            .doOnSuccess(::handleLibrariesResult)
            .doOnError(::handleLibrariesError)
            .ignoreElement()
            .onErrorComplete()
        AccessLevel.TRIAL_ACCESS -> Completable.complete()
    }

    // Stores the code of an API message error as the required action
    private fun handleLibrariesError(error: Throwable) {
        // Other throwables, and ErrorExceptions carrying any other error type, leave the required
        // action unchanged.
        if (error is ErrorException) {
            val apiError = error.error
            if (apiError is ApiMessageError) {
                librariesRepos.setActionRequired(apiError.code)
            }
        }
    }

    private fun handleLibrariesResult(result: ApiMetaData<LightLibraryList>) {
        librariesRepos.setActionRequired(result.label2)
        syncLibraryItems(result.value)
    }

    private fun syncLibraryItems(lightLibraries: LightLibraryList) {
        // Entries are only ever marked followed, favorite or hidden. Groups missing from the
        // response are not unfollowed or unhidden here.
        lightLibraries.follows.data.forEach {
            documentListsRepository.followGroup(
                FollowedGroupPair(
                    id = it.id,
                    isFollowing = true
                )
            )
        }

        lightLibraries.favorites.data.forEach {
            // Each favorite entry is cast to FavoriteLightItem, and its document hash is stored as
            // the document id.
            val favorite = it as FavoriteLightItem
            documentsRepos.saveFavoriteMagazine(
                FavoriteMagazineState(
                    documentId = favorite.documentHash,
                    publicationGroupId = favorite.publicationGroupId,
                    isFavorite = true
                )
            )
        }

        lightLibraries.hiddenTitles.data.forEach {
            documentListsRepository.hideGroup(
                HiddenGroupPair(
                    id = it.id,
                    isHiddenTitle = true
                )
            )
        }
    }
}
