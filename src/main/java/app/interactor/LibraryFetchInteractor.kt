package app.interactor

import app.auth.AuthRepository
import app.dto.ApiMetaData
import app.dto.LibraryListResult
import app.dto.toLibraryList
import app.library2.LibraryDataSource
import com.fenrivex.model.common.data.LibraryList
import z8.q_2

class LibraryFetchInteractor(
    private val librariesRepository: LibraryDataSource,
    private val authRepository: AuthRepository
) {
    object LibraryResultMapper : Function1<ApiMetaData<LibraryListResult>, ApiMetaData<LibraryList>> {
        override fun invoke(libInfo: ApiMetaData<LibraryListResult>): ApiMetaData<LibraryList> {
            // Only the value is converted; label and label2 are carried across unchanged.
            return ApiMetaData(libInfo.value.toLibraryList(), libInfo.label, libInfo.label2)
        }
    }

    /**
     * Cookies are read from the raw result, so that step must stay before the mapping; the mapped
     * list is what gets stored.
     */
    fun fetchLibrary(link: String): q_2<ApiMetaData<LibraryList>> {
        return this.librariesRepository
            .observeLinkResult(link)
            .e { libResult ->
                if (libResult.value.cookies.isNotEmpty()) {
                    this.authRepository.saveCookies(libResult.value.cookies)
                }
            }
            .n(LibraryResultMapper)
            .e { libInfo ->
                this.librariesRepository.setLibraryList(libInfo)
            }
    }
}
