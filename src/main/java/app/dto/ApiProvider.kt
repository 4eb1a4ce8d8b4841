/*
 * Gathers seven API service instances behind one interface, so callers get every service from a
 * single provider object.
 */
package app.dto

import api.users.AuthApi
import api.users.DataApi
import api.users.DocumentApi
import api.users.LibraryApi
import api.users.ListApi
import api.users.SearchApi
import api.users.UserApi

interface ApiProvider {
    val badges: SearchApi
    val lightLibraries: ListApi
    val bookmarks: AuthApi
    val users: DataApi
    val follows: LibraryApi
    val favorites: DocumentApi
    val hiddenTitles: UserApi
}
