/*
 * Loads the library list on the io scheduler and saves any cookies that came with the response. It
 * converts the raw result into a LibraryList, keeping both labels, and stores the converted value
 * in the data source before emitting it.
 */
package app.interactor

import app.auth.AuthRepository
import app.dto.ApiMetaData
import app.dto.LibraryListResult
import app.dto.toLibraryList
import app.library2.LibraryDataSource
import com.fenrivex.model.common.data.LibraryList
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single

class LibrariesLoader2(
    private val librariesRepository: LibraryDataSource,
    private val authRepository: AuthRepository
) {
    fun loadLibraries(): Single<ApiMetaData<LibraryList>> =
        librariesRepository.observeResult()
            .subscribeOn(Schedulers.io())
            .doOnSuccess { if ( it.value.cookies.isNotEmpty()) authRepository.saveCookies(it.value.cookies) }
            .map(LibraryListMapper::invoke)
            .doOnSuccess {
                // This runs only after mapping succeeds, so a failed conversion never reaches
                // setLibraryData.
                librariesRepository.setLibraryData(it)
            }

    private object LibraryListMapper {
        operator fun invoke(it: ApiMetaData<LibraryListResult>) =
            ApiMetaData(it.value.toLibraryList(), it.label, it.label2)
    }
}
