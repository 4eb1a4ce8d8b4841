package app.interactor

import X8.a_2
import z8.b_2

open class LoadMagazineDocumentInteractor(
    private val getMagazineDocumentFromNetworkInteractor: GetMagazineDocumentFromNetworkInteractor
) {

    /**
     * Returns b_2 rather than q_2, so callers do not get the document itself.
     */
    open fun loadMagazineDocument(id: String): b_2 =
        getMagazineDocumentFromNetworkInteractor.getMagazineDocument(id)
            .t(a_2.c())
            .l()
}
