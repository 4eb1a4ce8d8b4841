/*
 * Serves search results and document items from three in-memory expiring caches, and fetches
 * search, document, location and top-search data from api.badges on the io scheduler. The search
 * and link calls build ApiMetaData from the raw response, keeping the next-page link and
 * actionRequired, and throw ErrorException when the body or its data is missing. A cache lookup
 * returns a Single that succeeds on a fresh hit, fails with an expired-cache exception carrying
 * the stale value, or fails with EmptyCacheException on a miss. Callers fill the query caches
 * through the save, cache, store and update methods; fetchDocument alone fills the document item
 * cache.
 */
package app.search2

import io.reactivex.schedulers.Schedulers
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
import com.google.gson.Gson
import app.dto.ApiMetaData
import app.dto.ApiProvider
import app.dto.LocationResult
import app.dto.SearchInfoResult
import app.dto.TopSearchResult
import app.dto.toLocation
import app.dto.toSearchInfo
import unnamed.dataOf
import unnamed.toApiMessageError
import io.reactivex.Completable
import io.reactivex.Single

class SearchRepository2(
    private val api: ApiProvider,
    private val gson: Gson
) : SearchRepository {

    /**
     * Holds a single query paired with its result, so a lookup for any other query misses;
     * saveResults replaces it, storeResults passes the query and page to appendPage, and
     * searchPaged reads it.
     */
    private val queryCache = ExpiringItem<Pair<String, ApiMetaData<SearchInfo>>>(-1000L)
    /**
     * Same single-pair shape as queryCache, written by cacheResults and updateResults and read by
     * searchPages.
     */
    private val lastQueryCache = ExpiringItem<Pair<String, ApiMetaData<SearchInfo>>>(-1000L)
    /**
     * List of documentId to items pairs; putItems and replaceItems keep at most one entry per
     * documentId.
     */
    private val documentItemsCache = ExpiringList<Pair<String, List<SearchItem>>>(-1000L)

    override fun fetchItems(documentId: String): Single<List<SearchItem>> {
        return getItemsFromCache(documentItemsCache, documentId)
    }

    /**
     * The document item cache is left untouched here; clearItems empties it.
     */
    override fun clearCache() {
        clearQueryCache()
        clearLastQueryCache()
    }

    override fun cacheResults(query: String, results: ApiMetaData<SearchInfo>) {
        lastQueryCache.update(query to results)
    }

    override fun updateResults(query: String, results: ApiMetaData<SearchInfo>) {
        lastQueryCache.appendPage(query, results)
    }

    override fun hasCachedResults(): Boolean {
        return lastQueryCache.hasValue()
    }

    override val isOffline get() = queryCache.hasValue()

    override fun saveResults(query: String, results: ApiMetaData<SearchInfo>) {
        queryCache.update(query to results)
    }

    /**
     * Any throwable raised while reading the cached value, for example when nothing is cached,
     * turns into null.
     */
    override val lastQuery: String? get() = try {
        queryCache.getValue().second.label
    } catch (e: Throwable) {
        null
    }

    override fun searchPages(query: String): Single<ApiMetaData<SearchInfo>> {
        return getInfoFromCache(lastQueryCache, query)
    }

    override fun searchPaged(query: String): Single<ApiMetaData<SearchInfo>> {
        return getInfoFromCache(queryCache, query)
    }

    override fun fetchTopSearches(): Single<List<TopSearch>> {
        return api.badges
            .getTopSearches()
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapToTopSearches()
    }

    override fun storeResults(query: String, results: ApiMetaData<SearchInfo>) {
        queryCache.appendPage(query, results)
    }

    /**
     * Calls the same endpoint as searchDocuments but drops the next link and actionRequired,
     * returning only the mapped SearchInfo.
     */
    override fun getSearchInfo(query: String): Single<SearchInfo> {
        return api.badges.search(query)
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapToSearchInfo()
    }

    /**
     * Each subscription clears both query caches on the io scheduler, and any error is swallowed
     * so the Completable always completes.
     */
    override val localStore: Completable
        get() = Completable.fromAction {
            clearCache()
        }.subscribeOn(Schedulers.io())
            .onErrorComplete()

    /**
     * Each subscription empties the document item cache only, with errors swallowed in the same
     * way as localStore.
     */
    override val remoteStore: Completable
        get() = Completable.fromAction {
            clearItems()
        }.subscribeOn(Schedulers.io())
            .onErrorComplete()

    override fun updateActionRequired(actionRequired: String?) {
        queryCache.setActionRequired(actionRequired)
    }

    /**
     * Unlike fetchDocument, the preview result is not written to the document item cache.
     */
    override fun fetchDocumentPreview(documentId: String): Single<SearchInfo> {
        return api.badges.getDocumentPreview(documentId)
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapToSearchInfo()
    }

    /**
     * On success the document's items are stored under documentId, which lets fetchItems answer
     * for that document later without a network call.
     */
    override fun fetchDocument(documentId: String): Single<SearchInfo> {
        return api.badges.getDocument(documentId)
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapToSearchInfo()
            .doOnSuccess { info ->
                putItems(documentItemsCache, documentId, info.items)
            }
    }

    /**
     * A missing body or missing data in the response becomes an ErrorException built from the
     * response, which fails the Single.
     */
    override fun searchDocumentsAndAnnotations(query: String): Single<ApiMetaData<SearchInfoResult>> {
        return api.badges.searchWithCookies(query)
            .subscribeOn(Schedulers.io())
            .map {
                val body = it.body()
                val data = body?.data
                if (body != null && data != null) {
                    // the response's cookies travel on with the result
                    data.cookies = it.headers().values("Set-Cookie").joinToString("; ")
                    // The next-page link is null when the response carries no links.
                    val links = body.links?.next
                    ApiMetaData(data, links, body.actionRequired)
                }
                else throw ErrorException(it.toApiMessageError(gson))
            }
    }

    /**
     * Same response handling as searchDocumentsAndAnnotations, but it follows a given link, such
     * as a next link taken from an earlier ApiMetaData.
     */
    override fun searchByLink(link: String): Single<ApiMetaData<SearchInfoResult>> {
        return api.badges.followLink(link)
            .subscribeOn(Schedulers.io())
            .map {
                val body = it.body()
                val data = body?.data
                if (body != null && data != null) {
                    // the response's cookies travel on with the result
                    data.cookies = it.headers().values("Set-Cookie").joinToString("; ")
                    val links = body.links?.next
                    ApiMetaData(data, links, body.actionRequired)
                }
                else throw ErrorException(it.toApiMessageError(gson))
            }
    }

    /**
     * The result data is converted to SearchInfo before wrapping, unlike the two cookie-carrying
     * searches, which keep SearchInfoResult.
     */
    override fun searchDocuments(query: String): Single<ApiMetaData<SearchInfo>> {
        return api.badges.search(query)
            .subscribeOn(Schedulers.io())
            .map {
                val body = it.body()
                val data = body?.data
                if (body != null && data != null) {
                    val searchInfo = data.toSearchInfo()
                    val links = body.links?.next
                    ApiMetaData(searchInfo, links, body.actionRequired)
                }
                else throw ErrorException(it.toApiMessageError(gson))
            }
    }

    override fun searchLocations(locationQuery: String): Single<List<Location>> {
        return api.badges
            .searchLocations(locationQuery)
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapToSearchedLocations()
    }

    private fun Single<SearchInfoResult>.mapToSearchInfo() = map { item ->
        item.toSearchInfo()
    }

    private fun Single<List<TopSearchResult>>.mapToTopSearches() = map { list ->
        list.map { it.mapToTopSearch() }
    }

    private fun Single<List<LocationResult>>.mapToSearchedLocations() = map {
        it.map { location -> location.toLocation() }
    }

    /**
     * Takes the first pair whose key equals documentId; for example, with only ("a", items)
     * cached, asking for "b" fails with EmptyCacheException.
     */
    private fun getItemsFromCache(cache: ExpiringList<Pair<String, List<SearchItem>>>, documentId: String): Single<List<SearchItem>> {
        val value = cache.getItems().find { it.first == documentId }
        return if (cache.hasItems() && value != null) {
            // Expiry is checked for the whole list, so one stale state affects every document, and
            // the stale items still travel inside the exception for callers to use.
            if (cache.isExpired()) {
                Single.error(ExpiredSearchItemsCacheException(value.second))
            }
            else {
                Single.just(value.second)
            }
        }
        else {
            Single.error(EmptyCacheException())
        }
    }

    private fun getInfoFromCache(cache: ExpiringItem<Pair<String, ApiMetaData<SearchInfo>>>, query: String): Single<ApiMetaData<SearchInfo>> {
        // The key must match exactly; with "cats" cached, asking for "dogs" fails with
        // EmptyCacheException even when the entry is fresh.
        return if (cache.hasValue() && cache.getValue().first == query) {
            if (cache.isExpired()) {
                Single.error(ExpiredSearchInfoCacheException(cache.getValue().second))
            }
            else {
                Single.just(cache.getValue().second)
            }
        }
        else {
            Single.error(EmptyCacheException())
        }
    }

    private fun putItems(
        cache: ExpiringList<Pair<String, List<SearchItem>>>,
        documentId: String,
        results: List<SearchItem>
    ) {
        // An empty cache starts a new one-entry list; otherwise the entry is merged into the
        // existing list.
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
        // Copies the current list, drops the first old entry for this documentId, and appends the
        // new one, so a refreshed document moves to the end.
        val item = cache.getItems().find { it.first == documentId }
        val items = mutableListOf<Pair<String, List<SearchItem>>>()
        items.addAll(cache.getItems())
        if (item != null) {
            items.remove(item)
        }
        items.add(documentId to results)
        // The whole list is written back in one update call, not entry by entry.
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
