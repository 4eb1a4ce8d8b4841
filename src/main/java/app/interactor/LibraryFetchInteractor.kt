/*
 * Loads a library list from a link, saves any cookies the response carries, converts the result to
 * the app model and stores it before passing it to the subscriber.
 */
package app.interactor

import app.auth.AuthRepository
import app.dto.ApiMetaData
import app.dto.LibraryListResult
import app.dto.toLibraryList
import app.library2.LibraryDataSource
import com.fenrivex.model.common.data.LibraryList
import io.reactivex.Single

class LibraryFetchInteractor(
    private val librariesRepository: LibraryDataSource,
    private val authRepository: AuthRepository
) {
    /**
     * Converts only the value; label and label2 pass through unchanged.
     */
    object LibraryResultMapper : Function1<ApiMetaData<LibraryListResult>, ApiMetaData<LibraryList>> {
        override fun invoke(libInfo: ApiMetaData<LibraryListResult>): ApiMetaData<LibraryList> {
            return ApiMetaData(libInfo.value.toLibraryList(), libInfo.label, libInfo.label2)
        }
    }

    /**
     * No subscribeOn is applied, so threading is left to observeLinkResult and the caller, and
     * setLibraryList receives the mapped list before subscribers do.
     */
    fun fetchLibrary(link: String): Single<ApiMetaData<LibraryList>> {
        return this.librariesRepository
            .observeLinkResult(link)
            .doOnSuccess { libResult ->
                if (libResult.value.cookies.isNotEmpty()) {
                    this.authRepository.saveCookies(libResult.value.cookies)
                }
            }
            .map(LibraryResultMapper)
            .doOnSuccess { libInfo ->
                this.librariesRepository.setLibraryList(libInfo)
            }
    }
}
