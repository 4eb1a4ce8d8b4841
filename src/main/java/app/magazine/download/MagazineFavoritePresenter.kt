/*
 * Handles a favorite tap on a magazine. onFavoriteClicked refreshes the access mode and shows a
 * trial prompt to trial users. Otherwise it disposes any running request, then favorites or
 * unfavorites the magazine depending on whether the downloaded-document store marks it as a
 * favorite. Requests run on the IO scheduler. Completion goes to the FavoriteView, and errors,
 * mapped by ErrorMapper, go to the ActionCallback, whose container also holds each subscription.
 */
package app.magazine.download

import app.downloads.DownloadedDocumentDao
import app.interactor.AccessModeInteractor
import app.interactor.FavoriteAdder
import app.interactor.FavoriteDocumentUseCase
import account.remote.UserRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import com.fenrivex.AppContainer
import errors.ErrorMapper
import settings.AccessLevel

open class MagazineFavoritePresenter(
    private val documentsRepository: DownloadedDocumentDao = AppContainer.instance.documentsRepository,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val favoriteInteractor: FavoriteAdder = AppContainer.instance.favoriteInteractor,
    private val unfavoriteInteractor: FavoriteDocumentUseCase = AppContainer.instance.unfavoriteInteractor,
    private val getAccessModeInteractor: AccessModeInteractor = AppContainer.instance.getAccessModeInteractor
) {
    /**
     * Holds only the newest request; toggleFavorite disposes it first, so a quick second tap
     * cancels the first tap's callbacks.
     */
    private var subscription: Disposable? = null
    /**
     * Overwritten on each click before it is read.
     */
    private var accessMode: AccessLevel = AccessLevel.TRIAL_ACCESS

    private fun favorite(
        magazineId: String, publicationGroupId: Long,
        delegate: ActionCallback, viewDelegate: FavoriteView
    ) {
        // The profile is read at call time, so the request uses whichever user is current when the
        // tap happens.
        val userId = userRepository.currentProfile.id
        val completable = favoriteInteractor.addFavoriteMagazine(
            magazineId,
            publicationGroupId,
            userId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // Success is reported to the view delegate, while failure, after ErrorMapper, goes to the
        // action callback.
        subscription = completable.subscribeBy(
            onError = { delegate.onError2(ErrorMapper.map(it)) },
            onComplete = viewDelegate::onFavorited
        ).addTo(delegate.lifecycle)
    }

    private fun toggleFavorite(
        magazineId: String, publicationGroupId: Long,
        delegate: ActionCallback, viewDelegate: FavoriteView
    ) {
        // One disposal here covers both branches below.
        subscription?.dispose()
        // A favorite magazine is unfavorited; any other magazine is favorited.
        if (documentsRepository.isMagazineFavorite(magazineId)) {
            unfavorite(magazineId, publicationGroupId, delegate, viewDelegate)
        } else {
            favorite(magazineId, publicationGroupId, delegate, viewDelegate)
        }
    }

    private fun unfavorite(
        magazineId: String, publicationGroupId: Long,
        delegate: ActionCallback, viewDelegate: FavoriteView
    ) {
        val userId = userRepository.currentProfile.id
        // Passes the same three values as favorite; onUnfavorited fires only after the request
        // completes.
        val completable = unfavoriteInteractor.removeFavoriteMagazine(
            magazineId, publicationGroupId, userId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        subscription = completable.subscribeBy(
            onError = { delegate.onError2(ErrorMapper.map(it)) },
            onComplete = viewDelegate::onUnfavorited
        ).addTo(delegate.lifecycle)
    }

    open fun onFavoriteClicked(
        magazineId: String, publicationGroupId: Long,
        delegate: ActionCallback, viewDelegate: FavoriteView
    ) {
        // A trial user gets only the prompt; no request is started and the previous one is not
        // disposed.
        accessMode = getAccessModeInteractor.getAccessMode()
        if (accessMode.isTrial) {
            viewDelegate.showTrialPrompt()
        } else {
            toggleFavorite(magazineId, publicationGroupId, delegate, viewDelegate)
        }
    }
}
