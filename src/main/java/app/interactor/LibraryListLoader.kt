/*
 * Loads library groups on the io scheduler and passes any non-empty cookies to the auth
 * repository. It converts the items to LibraryList values, keeping both labels, then stores that
 * result in the library data source before emitting it.
 */
package app.interactor

import io.reactivex.schedulers.Schedulers
import app.auth.AuthRepository
import app.dto.ApiMetaData
import app.dto.toLibraryLists
import app.library2.LibraryDataSource
import com.fenrivex.model.common.data.LibraryList
import io.reactivex.Single

open class LibraryListLoader(
    private val librariesRepository: LibraryDataSource,
    private val authRepository: AuthRepository
) {

    open fun getLibraryLists(): Single<out ApiMetaData<List<LibraryList>>> = librariesRepository
        .observeLibraryGroups()
        .subscribeOn(Schedulers.io())
        .doOnSuccess {
            if (it.value.cookies.isNotEmpty()) {
                authRepository.saveCookies(it.value.cookies)
            }
        }
        .map { ApiMetaData(it.value.items.toLibraryLists(), it.label, it.label2) }
        .doOnSuccess { librariesRepository.setLibraryGroups(it) }
}
