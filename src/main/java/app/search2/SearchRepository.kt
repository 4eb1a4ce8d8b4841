/*
 * Declares the search data source as an interface, so callers depend only on these signatures.
 * Lookups return RxJava Singles that emit one value or fail, and several of them wrap the result
 * in ApiMetaData. The cache-facing methods take a query together with an ApiMetaData<SearchInfo>
 * result, and updateActionRequired takes a nullable string. The offline flag, the nullable last
 * query and the cache check are read synchronously, while localStore and remoteStore are
 * Completables that signal completion or an error without a value.
 */
package app.search2

import app.dto.ApiMetaData
import app.dto.SearchInfoResult
import com.fenrivex.model.common.data.Location
import com.fenrivex.model.common.data.SearchInfo
import com.fenrivex.model.common.data.SearchItem
import com.fenrivex.model.common.data.TopSearch
import io.reactivex.Completable
import io.reactivex.Single

interface SearchRepository {
    val isOffline: Boolean
    fun hasCachedResults(): Boolean
    val lastQuery: String?

    val localStore: Completable
    val remoteStore: Completable

    fun searchPages(query: String): Single<ApiMetaData<SearchInfo>>
    fun searchPaged(query: String): Single<ApiMetaData<SearchInfo>>
    fun searchDocuments(query: String): Single<ApiMetaData<SearchInfo>>
    fun searchLocations(locationQuery: String): Single<List<Location>>
    fun searchDocumentsAndAnnotations(query: String): Single<ApiMetaData<SearchInfoResult>>
    fun searchByLink(link: String): Single<ApiMetaData<SearchInfoResult>>

    fun getSearchInfo(query: String): Single<SearchInfo>
    fun fetchTopSearches(): Single<List<TopSearch>>
    fun fetchItems(documentId: String): Single<List<SearchItem>>
    fun fetchDocumentPreview(documentId: String): Single<SearchInfo>
    fun fetchDocument(documentId: String): Single<SearchInfo>

    fun cacheResults(query: String, results: ApiMetaData<SearchInfo>)

    fun updateResults(
        query: String,
        results: ApiMetaData<SearchInfo>
    )

    fun storeResults(
        query: String,
        results: ApiMetaData<SearchInfo>
    )

    fun saveResults(
        query: String,
        results: ApiMetaData<SearchInfo>
    )

    fun updateActionRequired(
        actionRequired: String?
    )

    fun clearCache()
}
