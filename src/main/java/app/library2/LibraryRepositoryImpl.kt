/*
 * Serves library data from the follows API and keeps five in-memory ExpiringState caches alongside
 * it. Fetch methods call api.follows on the RxJava IO scheduler and wrap the body's data, next
 * link and actionRequired in ApiMetaData, throwing ErrorException when the body or data is
 * missing. Each fetch that yields a LibraryList also writes that result into one cache on success,
 * either with update or with mergeLibraryList. Read methods never touch the network and answer
 * from one cache only. Completable methods clear one cache or all of them and swallow errors, and
 * the setters let callers fill the library and list caches directly.
 */
package app.library2

import app.cache.ExpiringState
import app.cache.updateActionRequired
import app.dto.ApiMetaData
import app.dto.ApiProvider
import app.dto.CookiesList
import app.dto.Labeled
import app.dto.LibraryListResult
import app.dto.toLibraryListOrNull
import app.dto.toLightLibraryList
import tracking.toHyphenTag
import com.fenrivex.model.common.cache.EmptyCacheException
import com.fenrivex.model.common.cache.ExpiredLibraryCacheException
import com.fenrivex.model.common.cache.ExpiredLibraryListCacheException
import com.fenrivex.model.common.data.LibraryList
import com.fenrivex.model.common.data.LibraryType
import com.fenrivex.model.common.data.LightLibraryList
import com.fenrivex.model.common.network.util.ErrorException
import com.google.gson.Gson
import app.logging.Logger
import io.reactivex.schedulers.Schedulers
import io.reactivex.Completable
import io.reactivex.Single
import unnamed.toApiMessageError

/**
 * All cached state lives in this instance, so cached reads only see what fetches and setters wrote
 * through the same instance.
 */
class LibraryRepositoryImpl(
    private val api: ApiProvider,
    private val gson: Gson
) : LibraryDataSource {

    /**
     * Filled only by setLibraryGroups, read by observeLibraryLists and isLoaded, and also given
     * actionRequired through clearActionRequired.
     */
    private val libraryListsCache = ExpiringState<List<LibraryList>>(0L)
    /**
     * Replaced by observeLibraryDetails, merged into by observeLibraryByUrl, and read by
     * observeLibraryRefresh and isEnabled.
     */
    private val favoritesCache = ExpiringState<LibraryList>(0L)
    /**
     * Replaced by observeLibraryFeed, merged into by observeLibraryByLinkCached, and read by
     * observeLibraryUpdates and isOffline.
     */
    private val followsCache = ExpiringState<LibraryList>(0L)
    /**
     * Never filled from the network here: only setLibraryData (replace) and setLibraryList (merge)
     * write it, and getLibraryStream and isRefreshing read it.
     */
    private val libraryCache = ExpiringState<LibraryList>(0L)
    /**
     * Replaced by observeLibraryCount, merged into by observeLibraryByLink, and read by
     * observeLibraryPage and isLibraryLoaded.
     */
    private val hiddenTitlesCache = ExpiringState<LibraryList>(0L)
    /**
     * Plain field, separate from every cache; only setActionRequired writes it and getLoadingState
     * resets it to null.
     */
    private var actionRequired: String? = null

    // First entry that converts to a LibraryList
    private fun List<LibraryListResult>.toLibraryList(): LibraryList =
        mapNotNull { it.toLibraryListOrNull() }.first()

    override fun observeLibraryLists(): Single<out Labeled<List<LibraryList>>> {
        return when {
            // Emptiness is checked first, so the expired branch runs only when data exists and its
            // exception always carries a value.
            !libraryListsCache.hasData() -> Single.error(EmptyCacheException())
            // The expired data is passed inside the exception, so a caller handling the error
            // still has the stale lists.
            libraryListsCache.isExpired() -> Single.error(
                ExpiredLibraryListCacheException(
                    libraryListsCache.getData()
                )
            )

            else -> Single.just(libraryListsCache.getData())
        }
    }

    override fun observeLibraryGroups(): Single<ApiMetaData<CookiesList<LibraryListResult>>> {
        // Returns the parsed groups without writing any cache.
        return api.follows.cookieList()
            .subscribeOn(Schedulers.io())
            .map {
                // A null body or null data becomes an ErrorException built from the raw response;
                // thrown inside map, it reaches the subscriber through onError.
                val data = it.body()?.data ?: throw ErrorException(it.toApiMessageError(gson))
                ApiMetaData(
                    CookiesList<LibraryListResult>(data)
                        .apply { cookies = it.headers().values("Set-Cookie").joinToString("; ") },
                    it.body()?.links?.next,
                    it.body()?.actionRequired
                )
            }
    }

    override fun observeLibraryDetails(): Single<ApiMetaData<LibraryList>> {
        // Fetches the favorites type and, on success, replaces favoritesCache.
        return api.follows.byType(LibraryType.FAVORITES.value)
            .subscribeOn(Schedulers.io())
            .map {
                val data = it.body()?.data
                    ?: throw ErrorException(it.toApiMessageError(gson))
                // toLibraryList keeps the first entry that converts, and first() throws
                // NoSuchElementException when none does. That error also surfaces through onError.
                ApiMetaData(data.toLibraryList(), it.body()?.links?.next, it.body()?.actionRequired)
            }
            .doOnSuccess {
                // doOnSuccess runs only after map succeeds, so a failed request leaves the
                // previous cached favorites in place.
                favoritesCache.update(it)
            }
    }

    override fun observeLibraryFeed(): Single<ApiMetaData<LibraryList>> {
        // The same pipeline as observeLibraryDetails, but for the follows type, and it replaces
        // followsCache.
        return api.follows.byType(LibraryType.FOLLOWS.value)
            .subscribeOn(Schedulers.io())
            .map {
                val data = it.body()?.data
                    ?: throw ErrorException(it.toApiMessageError(gson))
                ApiMetaData(data.toLibraryList(), it.body()?.links?.next, it.body()?.actionRequired)
            }
            .doOnSuccess {
                followsCache.update(it)
            }
    }

    override fun observeLibraryPage(): Single<ApiMetaData<LibraryList>> {
        return when {
            // Answers from hiddenTitlesCache with the same empty-then-expired checks as
            // observeLibraryLists.
            !hiddenTitlesCache.hasData() -> Single.error(EmptyCacheException())
            hiddenTitlesCache.isExpired() -> Single.error(
                ExpiredLibraryCacheException(
                    hiddenTitlesCache.getData()
                )
            )

            else -> Single.just(hiddenTitlesCache.getData())
        }
    }

    override fun observeLibraryCount(): Single<ApiMetaData<LibraryList>> {
        // Only this type value goes through toHyphenTag before it is sent. The result replaces
        // hiddenTitlesCache.
        return api.follows.byType(LibraryType.HIDDEN_TITLES.value.toHyphenTag())
            .subscribeOn(Schedulers.io())
            .map {
                val data = it.body()?.data
                    ?: throw ErrorException(it.toApiMessageError(gson))
                ApiMetaData(data.toLibraryList(), it.body()?.links?.next, it.body()?.actionRequired)
            }
            .doOnSuccess {
                hiddenTitlesCache.update(it)
            }
    }

    override fun observeLibraryUpdates(): Single<ApiMetaData<LibraryList>> {
        return when {
            // Answers from followsCache.
            !followsCache.hasData() -> Single.error(EmptyCacheException())
            followsCache.isExpired() -> Single.error(
                ExpiredLibraryCacheException(
                    followsCache.getData()
                )
            )

            else -> Single.just(followsCache.getData())
        }
    }

    override fun observeLibraryRefresh(): Single<ApiMetaData<LibraryList>> {
        return when {
            // Answers from favoritesCache.
            !favoritesCache.hasData() -> Single.error(EmptyCacheException())
            favoritesCache.isExpired() -> Single.error(
                ExpiredLibraryCacheException(
                    favoritesCache.getData()
                )
            )

            else -> Single.just(favoritesCache.getData())
        }
    }

    override fun getLibraryStream(): Single<ApiMetaData<LibraryList>> {
        return when {
            // Answers from libraryCache, which holds data only after setLibraryData or
            // setLibraryList has been called.
            !libraryCache.hasData() -> Single.error(EmptyCacheException())
            libraryCache.isExpired() -> Single.error(
                ExpiredLibraryCacheException(
                    libraryCache.getData()
                )
            )

            else -> Single.just(libraryCache.getData())
        }
    }

    /**
     * Fetches the bookmarks type and caches nothing.
     */
    override fun observeResult(): Single<ApiMetaData<LibraryListResult>> =
        api.follows.byType(LibraryType.BOOKMARKS.value)
            .subscribeOn(Schedulers.io())
            .map {
                val data = it.body()?.data
                    ?: throw ErrorException(it.toApiMessageError(gson))
                val cookies = it.headers().values("Set-Cookie").joinToString("; ")
                // Only the first result is kept and the rest are dropped; an empty list makes
                // first() throw, which surfaces as an error.
                val item = data.first()
                // The joined cookies are written onto the parsed item itself before it is wrapped.
                item.cookies = cookies
                ApiMetaData(item, it.body()?.links?.next, it.body()?.actionRequired)
            }

    /**
     * The same as observeResult, but for the page behind the given link.
     */
    override fun observeLinkResult(link: String): Single<ApiMetaData<LibraryListResult>> =
        api.follows.byLink(link)
            .subscribeOn(Schedulers.io())
            .map {
                val data = it.body()?.data
                    ?: throw ErrorException(it.toApiMessageError(gson))
                val cookies = it.headers().values("Set-Cookie").joinToString("; ")
                val item = data.first()
                item.cookies = cookies
                ApiMetaData(item, it.body()?.links?.next, it.body()?.actionRequired)
            }

    /**
     * Light lists are converted with toLightLibraryList and are not cached.
     */
    override fun observeLightLibraries(): Single<ApiMetaData<LightLibraryList>> =
        api.follows.lightLibraries()
            .subscribeOn(Schedulers.io())
            .map {
                val data = it.body()?.data
                    ?: throw ErrorException(it.toApiMessageError(gson))
                ApiMetaData(data.toLightLibraryList(), it.body()?.links?.next, it.body()?.actionRequired)
            }

    override fun observeLibraryByLink(link: String): Single<ApiMetaData<LibraryList>> {
        // Loads a further page by link and merges it into hiddenTitlesCache instead of replacing
        // it.
        return api.follows.byLink(link)
            .subscribeOn(Schedulers.io())
            .map {
                val data = it.body()?.data
                    ?: throw ErrorException(it.toApiMessageError(gson))
                ApiMetaData(data.toLibraryList(), it.body()?.links?.next, it.body()?.actionRequired)
            }
            .doOnSuccess {
                hiddenTitlesCache.mergeLibraryList(it)
            }
    }

    override fun observeLibraryByUrl(link: String): Single<ApiMetaData<LibraryList>> {
        // The same request as observeLibraryByLink, but the result is merged into favoritesCache.
        return api.follows.byLink(link)
            .subscribeOn(Schedulers.io())
            .map {
                val data = it.body()?.data
                    ?: throw ErrorException(it.toApiMessageError(gson))
                ApiMetaData(data.toLibraryList(), it.body()?.links?.next, it.body()?.actionRequired)
            }
            .doOnSuccess {
                favoritesCache.mergeLibraryList(it)
            }
    }

    override fun observeLibraryByLinkCached(link: String): Single<ApiMetaData<LibraryList>> {
        // The same request again, merged into followsCache.
        return api.follows.byLink(link)
            .subscribeOn(Schedulers.io())
            .map {
                val data = it.body()?.data
                    ?: throw ErrorException(it.toApiMessageError(gson))
                ApiMetaData(data.toLibraryList(), it.body()?.links?.next, it.body()?.actionRequired)
            }
            .doOnSuccess {
                followsCache.mergeLibraryList(it)
            }
    }

    /**
     * Each is* check tests only hasData and ignores expiry, so it stays true for expired data
     * until that cache is cleared.
     */
    override fun isLoaded(): Boolean {
        return libraryListsCache.hasData()
    }

    override fun isEnabled(): Boolean {
        return favoritesCache.hasData()
    }

    override fun isOffline(): Boolean {
        return followsCache.hasData()
    }

    override fun isLibraryLoaded(): Boolean {
        return hiddenTitlesCache.hasData()
    }

    override fun isRefreshing(): Boolean {
        return libraryCache.hasData()
    }

    override fun getLoadingState(): Completable {
        // fromCallable defers the work, so nothing is cleared until the Completable is subscribed.
        return Completable.fromCallable {
            // Resets the actionRequired field along with all five caches, unlike the single-cache
            // clears below.
            actionRequired = null
            libraryListsCache.clear()
            favoritesCache.clear()
            followsCache.clear()
            libraryCache.clear()
            hiddenTitlesCache.clear()
        }
            .subscribeOn(Schedulers.io())
            .doOnError {
                // Errors are logged and then dropped by onErrorComplete, so subscribers always see
                // completion.
                Logger.logError(it)
            }
            .onErrorComplete()
    }

    /**
     * Clears libraryCache only. Errors are dropped without logging.
     */
    override fun getCompletionState(): Completable {
        return Completable.fromCallable {
            libraryCache.clear()
        }
            .subscribeOn(Schedulers.io())
            .onErrorComplete()
    }

    /**
     * Clears hiddenTitlesCache only.
     */
    override fun getPendingState(): Completable {
        return Completable.fromCallable {
            hiddenTitlesCache.clear()
        }
            .subscribeOn(Schedulers.io())
            .onErrorComplete()
    }

    /**
     * Clears favoritesCache only.
     */
    override fun getErrorState(): Completable {
        return Completable.fromCallable {
            favoritesCache.clear()
        }
            .subscribeOn(Schedulers.io())
            .onErrorComplete()
    }

    /**
     * Clears followsCache only.
     */
    override fun getRetryState(): Completable {
        return Completable.fromCallable {
            followsCache.clear()
        }
            .subscribeOn(Schedulers.io())
            .onErrorComplete()
    }

    /**
     * Clears libraryListsCache only.
     */
    override fun getLibraryState(): Completable {
        return Completable.fromCallable {
            libraryListsCache.clear()
        }
            .subscribeOn(Schedulers.io())
            .onErrorComplete()
    }

    /**
     * Runs synchronously on the caller's thread and is the only writer of libraryListsCache data.
     */
    override fun setLibraryGroups(data: ApiMetaData<List<LibraryList>>) {
        libraryListsCache.update(data)
    }

    /**
     * Merges into libraryCache, whereas setLibraryData replaces it.
     */
    override fun setLibraryList(data: ApiMetaData<LibraryList>) {
        libraryCache.mergeLibraryList(data)
    }

    override fun setLibraryData(data: ApiMetaData<LibraryList>) {
        libraryCache.update(data)
    }

    override fun setActionRequired(actionRequired: String?) {
        this.actionRequired = actionRequired
    }

    override fun getActionRequired(): String? {
        return actionRequired
    }

    /**
     * Passes the value to libraryCache through updateActionRequired and leaves the actionRequired
     * field unchanged.
     */
    override fun setErrorMessage(actionRequired: String?) {
        libraryCache.updateActionRequired(actionRequired)
    }

    /**
     * Passes the value to libraryListsCache and does not reset the actionRequired field.
     */
    override fun clearActionRequired(actionRequired: String?) {
        libraryListsCache.updateActionRequired(actionRequired)
    }
}
