package app.interactor

import X8.a_2
import app.auth.AuthRepository
import com.fenrivex.model.common.data.MagazineDocument
import app.downloads.DownloadedDocumentDao
import app.dto.ApiMetaData
import app.dto.Labeled
import app.dto.MagazineDocumentResult
import dto.toMagazineDocument
import z8.q_2

open class GetMagazineDocumentFromNetworkInteractor(
    private val documentsRepository: DownloadedDocumentDao,
    private val authRepository: AuthRepository
) {

    open fun getMagazineDocument(id: String): q_2<out Labeled<MagazineDocument>> {
        // Only data is converted with toMagazineDocument; next and action are copied unchanged.
        return documentsRepository.observeMagazine(id)
            .t(a_2.c())
            .e { metaData ->
                if (metaData.data.cookies.isNotEmpty()) {
                    // Skipped for an empty list, so previously saved cookies stay as they are.
                    authRepository.saveCookies(metaData.data.cookies)
                }
            }
            .n { magazineDocumentResult: ApiMetaData<MagazineDocumentResult> ->
                ApiMetaData(
                    magazineDocumentResult.data.toMagazineDocument(),
                    magazineDocumentResult.next,
                    magazineDocumentResult.action
                )
            }
    }
}
