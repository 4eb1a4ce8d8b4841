package app.search2

import X8.a_2
import app.cache.ExpiringItem
import app.cache.ExpiringList
import com.fenrivex.model.common.cache.EmptyCacheException
import com.fenrivex.model.common.cache.ExpiredSearchInfoCacheException
import com.fenrivex.model.common.cache.ExpiredSearchItemsCacheException
import com.fenrivex.model.common.data.Location
import com.fenrivex.model.common.data.SearchInfo
import com.fenrivex.model.common.data.SearchItem
import com.fenrivex.model.common.data.TopSearch
import com.fenrivex.model.common.data.mapToTopSearch
import com.fenrivex.model.common.network.util.ErrorException
import d6.e_2
import app.dto.ApiMetaData
import app.dto.ApiProvider
import app.dto.LocationResult
import app.dto.SearchInfoResult
import app.dto.TopSearchResult
import dto.toLocation
import dto.toSearchInfo
import unnamed.dataOf
import unnamed.toApiMessageError
import z8.b_2
import z8.q_2

class SearchRepository2(
    private val api: ApiProvider,
    private val gson: e_2
) : SearchRepository {

    private val queryCache = ExpiringItem<Pair<String, ApiMetaData<SearchInfo>>>(offset = -1000L)
    private val lastQueryCache = ExpiringItem<Pair<String, ApiMetaData<SearchInfo>>>(offset = -1000L)
    private val documentItemsCache = ExpiringList<Pair<String, List<SearchItem>>>(-1000L)

    override fun fetchItems(documentId: String): q_2<List<SearchItem>> {
        return getItemsFromCache(documentItemsCache, documentId)
    }

    /**
     * Only the two query caches are cleared, and the per-document item cache is kept.
     */
    override fun clearCache() {
        clearQueryCache()
        clearLastQueryCache()
    }

    override fun cacheResults(query: String, results: ApiMetaData<SearchInfo>) {
        // This replaces whatever was stored, while updateResults passes the results to appendPage.
        lastQueryCache.update(query to results)
    }

    override fun updateResults(query: String, results: ApiMetaData<SearchInfo>) {
        appendPage(lastQueryCache, query, results)
    }

    override fun hasCachedResults(): Boolean {
        return lastQueryCache.hasValue()
    }

    override fun isOffline() = queryCache.hasValue()

    override fun saveResults(query: String, results: ApiMetaData<SearchInfo>) {
        queryCache.update(query to results)
    }

    /**
     * Any failure, including an empty cache, yields null instead of an exception.
     */
    override fun getLastQuery(): String? = try {
        queryCache.get().second.label
    } catch (e: Throwable) {
        null
    }

    override fun searchPages(query: String): q_2<ApiMetaData<SearchInfo>> {
        return getInfoFromCache(lastQueryCache, query)
    }

    override fun searchPaged(query: String): q_2<ApiMetaData<SearchInfo>> {
        return getInfoFromCache(queryCache, query)
    }

    override fun fetchTopSearches(): q_2<List<TopSearch>> {
        return api.getBadges()
            .getTopSearches()
            .t(a_2.c())
            .dataOf(gson)
            .mapToTopSearches()
    }

    override fun storeResults(query: String, results: ApiMetaData<SearchInfo>) {
        // This passes the results to appendPage, while saveResults replaces the stored pair
        // outright.
        appendPage(queryCache, query, results)
    }

    override fun getSearchInfo(query: String): q_2<SearchInfo> {
        return api.getBadges().search(query)
            .t(a_2.c())
            .dataOf(gson)
            .mapToSearchInfo()
    }

    override fun getLocalStore(): b_2 {
        return b_2.n {
            clearCache()
        }.w(a_2.c())
            .q()
    }

    override fun getRemoteStore(): b_2 {
        return b_2.n {
            // Only the per-document item cache is cleared, and the query caches are left
            // untouched.
            clearItems()
        }.w(a_2.c())
            .q()
    }

    override fun updateActionRequired(actionRequired: String?) {
        queryCache.setActionRequired(actionRequired)
    }

    override fun fetchDocumentPreview(documentId: String): q_2<SearchInfo> {
        return api.getBadges().getDocumentPreview(documentId)
            .t(a_2.c())
            .dataOf(gson)
            .mapToSearchInfo()
    }

    override fun fetchDocument(documentId: String): q_2<SearchInfo> {
        return api.getBadges().getDocument(documentId)
            .t(a_2.c())
            .dataOf(gson)
            .mapToSearchInfo()
            .e { info ->
                putItems(documentItemsCache, documentId, info.items)
            }
    }

    override fun searchAnnotations(query: String): q_2<ApiMetaData<SearchInfoResult>> {
        return api.getBadges().searchWithCookies(query)
            .t(a_2.c())
            .n {
                val body = it.a()
                val data = body?.data
                if (body != null && data != null) {
                    // the response's cookies travel on with the result
                    data.cookies = it.e().j("Set-Cookie").joinToString("; ")
                    val links = body.links?.next
                    ApiMetaData(data, links, body.actionRequired)
                }
                else throw ErrorException(it.toApiMessageError(gson))
            }
    }

    override fun resolveLink(link: String): q_2<ApiMetaData<SearchInfoResult>> {
        return api.getBadges().followLink(link)
            .t(a_2.c())
            .n {
                val body = it.a()
                val data = body?.data
                if (body != null && data != null) {
                    // the response's cookies travel on with the result
                    data.cookies = it.e().j("Set-Cookie").joinToString("; ")
                    val links = body.links?.next
                    ApiMetaData(data, links, body.actionRequired)
                }
                else throw ErrorException(it.toApiMessageError(gson))
            }
    }

    override fun searchDocuments(query: String): q_2<ApiMetaData<SearchInfo>> {
        return api.getBadges().search(query)
            .t(a_2.c())
            .n {
                val body = it.a()
                val data = body?.data
                if (body != null && data != null) {
                    val searchInfo = data.toSearchInfo()
                    val links = body.links?.next
                    ApiMetaData(searchInfo, links, body.actionRequired)
                }
                else throw ErrorException(it.toApiMessageError(gson))
            }
    }

    override fun searchLocations(locationQuery: String): q_2<List<Location>> {
        return api.getBadges()
            .searchLocations(locationQuery)
            .t(a_2.c())
            .dataOf(gson)
            .mapToSearchedLocations()
    }

    private fun q_2<SearchInfoResult>.mapToSearchInfo() = n { item ->
        item.toSearchInfo()
    }

    private fun q_2<List<TopSearchResult>>.mapToTopSearches() = n { list ->
        list.map { it.mapToTopSearch() }
    }

    private fun q_2<List<LocationResult>>.mapToSearchedLocations() = n {
        it.map { location -> location.toLocation() }
    }

    /**
     * Expiry is checked for the whole list, not per document, so one expired list makes every
     * document's entry report as expired.
     */
    private fun getItemsFromCache(cache: ExpiringList<Pair<String, List<SearchItem>>>, documentId: String): q_2<List<SearchItem>> {
        // The lookup runs before the hasItems check, so an empty list simply finds nothing and
        // falls through to EmptyCacheException.
        val value = cache.getItems().find { it.first == documentId }
        return if (cache.hasItems() && value != null) {
            if (cache.isExpired()) {
                // The stale items travel inside the exception, so a caller can still show them
                // while treating the cache as expired.
                q_2.f(ExpiredSearchItemsCacheException(value.second))
            }
            else {
                q_2.m(value.second)
            }
        }
        else {
            q_2.f(EmptyCacheException())
        }
    }

    private fun getInfoFromCache(cache: ExpiringItem<Pair<String, ApiMetaData<SearchInfo>>>, query: String): q_2<ApiMetaData<SearchInfo>> {
        // Only one query is held, so a different query gets EmptyCacheException even when a value
        // is stored.
        return if (cache.hasValue() && cache.get().first == query) {
            if (cache.isExpired()) {
                // The expired value is passed along in the exception rather than dropped.
                q_2.f(ExpiredSearchInfoCacheException(cache.get().second))
            }
            else {
                q_2.m(cache.get().second)
            }
        }
        else {
            q_2.f(EmptyCacheException())
        }
    }

    private fun putItems(
        cache: ExpiringList<Pair<String, List<SearchItem>>>,
        documentId: String,
        results: List<SearchItem>
    ) {
        if (cache.hasItems()) {
            replaceItems(cache, documentId, results)
        }
        else {
            cache.update(listOf(documentId to results))
        }
    }

    private fun replaceItems(
        cache: ExpiringList<Pair<String, List<SearchItem>>>,
        documentId: String,
        results: List<SearchItem>
    ) {
        // Any existing entry for this document is removed before the new one is appended, so each
        // documentId appears at most once and the refreshed document moves to the end.
        val item = cache.getItems().find { it.first == documentId }
        val items = mutableListOf<Pair<String, List<SearchItem>>>()
        items.addAll(cache.getItems())
        if (item != null) {
            items.remove(item)
        }
        items.add(documentId to results)
        cache.update(items.toList())
    }

    fun clearQueryCache() {
        queryCache.clear()
    }

    fun clearLastQueryCache() {
        lastQueryCache.clear()
    }

    fun clearItems() {
        documentItemsCache.clear()
    }

}
