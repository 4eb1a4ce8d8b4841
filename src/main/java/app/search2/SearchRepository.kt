package app.search2

import app.dto.ApiMetaData
import app.dto.SearchInfoResult
import com.fenrivex.model.common.data.Location
import com.fenrivex.model.common.data.SearchInfo
import com.fenrivex.model.common.data.SearchItem
import com.fenrivex.model.common.data.TopSearch
import z8.b_2
import z8.q_2

interface SearchRepository {
    val isOffline: Boolean
    val isCached: Boolean
    val lastQuery: String?

    fun getLastSearch(): b_2
    fun search(): b_2

    fun searchPages(query: String): q_2<ApiMetaData<SearchInfo>>
    fun searchPaged(query: String): q_2<ApiMetaData<SearchInfo>>
    fun searchDocuments(query: String): q_2<ApiMetaData<SearchInfo>>
    fun searchLocations(locationQuery: String): q_2<List<Location>>
    fun searchDocumentsAndAnnotations(query: String): q_2<ApiMetaData<SearchInfoResult>>
    fun searchByLink(link: String): q_2<ApiMetaData<SearchInfoResult>>

    fun getSearchInfo(query: String): q_2<SearchInfo>
    fun fetchTopSearches(): q_2<List<TopSearch>>
    fun getPdfInfo(documentId: String): q_2<List<SearchItem>>
    fun getDocumentPreview(documentId: String): q_2<SearchInfo>
    fun getDocumentInfo(documentId: String): q_2<SearchInfo>

    /**
     * These four writers share one signature. The difference between them is left to each
     * implementation.
     */
    fun cacheResults(query: String, results: ApiMetaData<SearchInfo>)

    fun updateResults(
        query: String,
        results: ApiMetaData<SearchInfo>
    )

    fun storeResults(
        query: String,
        results: ApiMetaData<SearchInfo>
    )

    fun appendResults(
        query: String,
        results: ApiMetaData<SearchInfo>
    )

    /**
     * Takes no query, so callers cannot choose which results it applies to.
     */
    fun updateActionRequired(
        actionRequired: String?
    )

    fun clearCache()
}
