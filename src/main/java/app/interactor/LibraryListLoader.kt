package app.interactor

import X8.a_2
import app.auth.AuthRepository
import app.dto.ApiResult
import app.dto.toLibraryLists
import app.library2.LibraryDataSource
import com.fenrivex.model.common.data.LibraryList
import z8.q_2

open class LibraryListLoader(
    private val librariesRepository: LibraryDataSource,
    private val authRepository: AuthRepository
) {

    open fun getLibraryLists(): q_2<out ApiResult<List<LibraryList>>> = librariesRepository
        .observeLibraryGroups()
        .t(a_2.c())
        .e {
            // saveCookies runs only when the response carries cookies, so an empty cookie list
            // never reaches the auth repository.
            if (it.value.cookies.isNotEmpty()) {
                authRepository.saveCookies(it.value.cookies)
            }
        }
        .n { it.copy(value = it.value.items.toLibraryLists()) }
        .e { librariesRepository.setLibraryGroups(it) }
}
