/*
 * Fetches a magazine result by id on the IO scheduler, stores any cookies it carries, and converts
 * the value into a MagazineDocument inside a new ApiMetaData.
 */
package app.interactor

import io.reactivex.schedulers.Schedulers
import app.auth.AuthRepository
import com.fenrivex.model.common.data.MagazineDocument
import app.downloads.DownloadedDocumentDao
import app.dto.ApiMetaData
import app.dto.Labeled
import app.dto.MagazineDocumentResult
import app.dto.toMagazineDocument
import io.reactivex.Single

open class GetMagazineDocumentFromNetworkInteractor(
    private val documentsRepository: DownloadedDocumentDao,
    private val authRepository: AuthRepository
) {

    open fun getMagazineDocument(id: String): Single<out Labeled<MagazineDocument>> {
        // Only the value is converted with toMagazineDocument; both labels are copied unchanged.
        return documentsRepository.observeMagazine(id)
            .subscribeOn(Schedulers.io())
            .doOnSuccess { metaData ->
                if (metaData.value.cookies.isNotEmpty()) {
                    // doOnSuccess runs before map, so cookies are saved even if toMagazineDocument
                    // later throws; an empty cookie list skips saveCookies.
                    authRepository.saveCookies(metaData.value.cookies)
                }
            }
            .map { magazineDocumentResult: ApiMetaData<MagazineDocumentResult> ->
                ApiMetaData(
                    magazineDocumentResult.value.toMagazineDocument(),
                    magazineDocumentResult.label,
                    magazineDocumentResult.label2
                )
            }
    }
}
