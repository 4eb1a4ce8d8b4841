package app.interactor

import io.reactivex.schedulers.Schedulers
import io.reactivex.Completable

open class LoadMagazineDocumentInteractor(
    private val getMagazineDocumentFromNetworkInteractor: GetMagazineDocumentFromNetworkInteractor
) {

    /**
     * Returns Completable rather than Single, so callers do not get the document itself.
     */
    open fun loadMagazineDocument(id: String): Completable =
        getMagazineDocumentFromNetworkInteractor.getMagazineDocument(id)
            .subscribeOn(Schedulers.io())
            .ignoreElement()
}
