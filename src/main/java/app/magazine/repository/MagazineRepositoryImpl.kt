/*
 * Loads home, rubric, newspaper and single-list content from the remote library API, converts
 * decoded results into model lists through small mapper objects, and keeps five in-memory
 * ExpiringList caches. Network Singles subscribe on the RxJava IO scheduler. The content and
 * rubric caches fill as a side effect of getContentLists and getRubricsLists, the newspaper cache
 * only through setNewspapersCache, and the followed and hidden caches through upserts. The follow
 * and hide network calls never touch those pair caches, so callers must keep both in step.
 */
package app.magazine.repository

import app.cache.ExpiringList
import app.documents.dao.StoreProvider
import app.dto.ApiMetaData
import app.dto.ApiProvider
import app.dto.BoxedResult
import app.dto.DocumentListResult
import app.dto.FollowingPayload
import app.dto.HiddenTitlePayload
import app.dto.Section
import app.dto.Titled
import app.dto.toMagazineDocumentList
import com.fenrivex.model.common.cache.EmptyCacheException
import com.fenrivex.model.common.cache.ExpiredContentListCacheException
import com.fenrivex.model.common.cache.ExpiredDocumentListCacheException
import com.fenrivex.model.common.data.ContentList
import com.fenrivex.model.common.data.FollowedGroupPair
import com.fenrivex.model.common.data.HiddenGroupPair
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.MagazineDocumentList
import com.fenrivex.model.common.data.PublicationGroupPair
import com.fenrivex.model.common.network.util.ErrorException
import com.google.gson.Gson
import io.reactivex.schedulers.Schedulers
import unnamed.dataOf
import unnamed.toApiMessageError
import unnamed.toCompletable
import io.reactivex.Completable
import io.reactivex.Single

class MagazineRepositoryImpl(
    private val api: ApiProvider,
    private val gson: Gson,
    private val storage: StoreProvider,
) : DocumentListsRepository {

    private val contentCache: ExpiringList<ContentList<*>> = ExpiringList()
    private val magazinesCache: ExpiringList<MagazineDocumentList> = ExpiringList()
    private val newspapersCache: ExpiringList<MagazineDocumentList> = ExpiringList()
    /**
     * The followed and hidden caches hold one pair per group id, written only by upsertGroupPair
     * and read through id lookups.
     */
    private val followedCache: ExpiringList<FollowedGroupPair> = ExpiringList(-1000)

    private val hiddenCache: ExpiringList<HiddenGroupPair> = ExpiringList(-1000)

    override fun getHiddenTitleIds(): List<Long> {
        // Returns ids of cached pairs whose isHiddenTitle flag is set, in cache order; pairs
        // cached with the flag false are skipped.
        return hiddenCache.getItems().filter { it.isHiddenTitle }.map { it.id }
    }

    override fun hideGroup(groupHidden: HiddenGroupPair) = hiddenCache.upsertGroupPair(groupHidden)

    // Replaces the cached pair with the same id, or starts the cache with this pair when it is empty.
    private fun <T : PublicationGroupPair> ExpiringList<T>.upsertGroupPair(publicationGroupPair: T) {
        if (hasItems()) {
            replaceGroupPair(publicationGroupPair)
        } else {
            update(listOf(publicationGroupPair))
        }
    }

    private fun <T : PublicationGroupPair> ExpiringList<T>.replaceGroupPair(
        publicationGroupPair: T
    ) {
        // The first pair with the same id is removed and the new one appended, so a replaced pair
        // moves to the end: [A(1), B(2)] upserted with A'(1) becomes [B(2), A'(1)].
        val found = getItems().find { it.id == publicationGroupPair.id }
        getItems().toMutableList().apply {
            if (found != null) {
                remove(found)
            }
            add(publicationGroupPair)
        }.toList().also {
            update(it)
        }
    }

    private fun loadHomeContent(): Single<List<ContentList<*>>> = api
        .lightLibraries
        .getListsByType(Section.HOME.value)
        .subscribeOn(Schedulers.io())
        .dataOf(gson)
        .mapToContentLists()
        .map(NonNullContentFilter::invoke)

    /**
     * Rubric lists keep only the document list results from the RUBRICS response, each mapped to a
     * MagazineDocumentList.
     */
    private fun loadRubricsLists(): Single<List<MagazineDocumentList>> =
        api
            .lightLibraries
            .getListsByType(Section.RUBRICS.value)
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .map(LinkedItemFilter::invoke)
            .mapToDocumentLists()

    /**
     * Same shape as the rubric load but for the NEWSPAPERS section, filtered through
     * NewspaperItemFilter; nothing here writes a cache.
     */
    private fun loadNewspapersLists(): Single<List<MagazineDocumentList>> =
        api
            .lightLibraries
            .getListsByType(Section.NEWSPAPERS.value)
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .map(NewspaperItemFilter::invoke)
            .mapToDocumentLists()

    private fun Single<List<BoxedResult>>.mapToContentLists(): Single<List<ContentList<*>>> =
        map(ContentListMapper::invoke)

    private fun Single<DocumentListResult>.mapToMagazineDocumentList(): Single<MagazineDocumentList> =
        map(DocumentItemMapper)

    private fun Single<List<DocumentListResult>>.mapToDocumentLists(): Single<List<MagazineDocumentList>> =
        map(DocumentListMapper)

    private fun Single<DocumentListResult>.mapToDocument(): Single<MagazineDocument> = map(FirstDocumentMapper)

    /**
     * update runs only on success, before downstream subscribers get the list, so a failed load
     * leaves the earlier content cached.
     */
    override fun getContentLists(): Single<List<ContentList<*>>> =
        loadHomeContent().doOnSuccess { contentCache.update(it) }

    /**
     * Clears only the content cache; a throw from clear is logged and turned into completion, so
     * subscribers never see an error.
     */
    override fun clearCache(): Completable {
        return Completable
            .fromAction { contentCache.clear() }
            .subscribeOn(Schedulers.io())
            .doOnError(ClearErrorLogger)
            .onErrorComplete()
    }

    /**
     * Converts the whole fetched list, unlike getDocument, which keeps only the first item.
     */
    override fun getMagazineDocument(type: Section, id: String): Single<MagazineDocumentList> {
        return api.lightLibraries.getListById(type.value, id)
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapToMagazineDocumentList()
    }

    override fun getRegionalMagazines(): Single<MagazineDocumentList> {
        return api.lightLibraries.getNewspapers("regional")
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapToMagazineDocumentList()
    }

    override fun followGroup(groupFollowed: FollowedGroupPair) =
        followedCache.upsertGroupPair(groupFollowed)

    /**
     * Passes an extra argument of 1 and keeps only the first document; an empty list fails the
     * Single with NoSuchElementException.
     */
    override fun getDocument(type: Section, id: String): Single<MagazineDocument> {
        return api.lightLibraries.getListById(type.value, id, 1)
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapToDocument()
    }

    /**
     * Rubric lists go into magazinesCache, which cachedMagazines and hasMagazinesCache read.
     */
    override fun getRubricsLists(): Single<List<MagazineDocumentList>> =
        loadRubricsLists().doOnSuccess { magazinesCache.update(it) }

    /**
     * Emptiness is checked before expiry, so an empty cache always gives EmptyCacheException,
     * while an expired one fails carrying the stale items. Items are read when the property is
     * accessed, not on subscription.
     */
    override val cachedContent: Single<List<ContentList<*>>>
        get() = if (!contentCache.hasItems()) {
            Single.error(EmptyCacheException())
        } else if (contentCache.isExpired()) {
            Single.error(ExpiredContentListCacheException(contentCache.getItems()))
        } else {
            Single.just(contentCache.getItems())
        }

    override fun followPublicationGroup(
        publicationGroupId: Long,
        profileId: Long
    ): Completable {
        // Follow and unfollow both PUT to the hidden titles endpoint and differ only in payload;
        // neither updates followedCache.
        return api.hiddenTitles.put(
            FollowingPayload.follow(
                publicationGroupId,
                profileId
            )
        )
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)
    }

    /**
     * Same three-way check as cachedContent, over the cache that only setNewspapersCache fills.
     */
    override val cachedNewspapers: Single<List<MagazineDocumentList>>
        get() = if (!newspapersCache.hasItems()) {
            Single.error(EmptyCacheException())
        } else if (newspapersCache.isExpired()) {
            Single.error(ExpiredDocumentListCacheException(newspapersCache.getItems()))
        } else {
            Single.just(newspapersCache.getItems())
        }

    override fun hasContentCache(): Boolean = contentCache.hasItems()

    /**
     * False both when no pair is cached for the id and when the cached pair is not following.
     */
    override fun isFollowing(publicationGroupId: Long): Boolean =
        findFollowedGroup(publicationGroupId)?.isFollowing ?: false

    override fun unfollowPublicationGroup(
        publicationGroupId: Long,
        profileId: Long
    ): Completable = api.hiddenTitles.put(
        FollowingPayload.unfollow(
            publicationGroupId,
            profileId
        )
    ).subscribeOn(Schedulers.io())
        .toCompletable(gson)

    override fun isHidden(publicationGroupId: Long): Boolean = findHiddenGroup(publicationGroupId)?.isHiddenTitle ?: false

    /**
     * Hide and unhide POST a HiddenTitlePayload, unlike follow, which uses PUT; hiddenCache
     * changes only through hideGroup.
     */
    override fun hidePublicationGroup(
        publicationGroupId: Long,
        profileId: Long
    ): Completable = api.hiddenTitles.post(
        HiddenTitlePayload.hide(
            publicationGroupId,
            profileId
        )
    ).subscribeOn(Schedulers.io())
        .toCompletable(gson)

    override fun unhidePublicationGroup(
        publicationGroupId: Long,
        profileId: Long
    ): Completable = api.hiddenTitles.post(
        HiddenTitlePayload.makeVisible(
            publicationGroupId,
            profileId
        )
    ).subscribeOn(Schedulers.io())
        .toCompletable(gson)

    override fun hasNewspapersCache(): Boolean = newspapersCache.hasItems()

    override fun findHiddenGroup(groupId: Long): HiddenGroupPair? =
        hiddenCache.getItems().find { it.id == groupId }

    override fun hasMagazinesCache(): Boolean = magazinesCache.hasItems()

    override fun findFollowedGroup(groupId: Long): FollowedGroupPair? =
        followedCache.getItems().find { it.id == groupId }

    override val cachedMagazines: Single<List<MagazineDocumentList>>
        get() = if (!magazinesCache.hasItems()) {
            Single.error(EmptyCacheException())
        } else if (magazinesCache.isExpired()) {
            Single.error(ExpiredDocumentListCacheException(magazinesCache.getItems()))
        } else {
            Single.just(magazinesCache.getItems())
        }

    /**
     * The path is the url part after /1.0/, so a tail of /1.0/lists/42 gives lists/42; a url
     * without that marker is sent whole, as substringAfter then returns the original string.
     */
    override fun getDocumentByLink(link: ContentLink): Single<out Titled<MagazineDocumentList>> =
        api.lightLibraries.getListByPath(
            path = link.url.substringAfter("/1.0/")
        ).subscribeOn(Schedulers.io())
            .map { boxedResult ->
                boxedResult.body()?.run {
                    // A missing body or missing data both throw ErrorException built from the
                    // response, failing the Single; otherwise the mapped list travels with the
                    // next link and actionRequired.
                    val data = this.data
                    if (data != null) {
                        ApiMetaData(
                            data.toMagazineDocumentList(),
                            links?.next,
                            actionRequired
                        )
                    } else {
                        throw ErrorException(boxedResult.toApiMessageError(gson))
                    }
                } ?: throw ErrorException(boxedResult.toApiMessageError(gson))
            }

    /**
     * Each read starts a fresh network load and caches nothing.
     */
    override val newspapers: Single<List<MagazineDocumentList>>
        get() = loadNewspapersLists()

    /**
     * Clears the five caches in this order; if one clear throws, later ones stay as they were and
     * the error is logged and swallowed.
     */
    override fun clearAllCachesAsync(): Completable {
        return Completable
            .fromAction {
                contentCache.clear()
                magazinesCache.clear()
                newspapersCache.clear()
                followedCache.clear()
                hiddenCache.clear()
            }
            .subscribeOn(Schedulers.io())
            .doOnError(ResetErrorLogger)
            .onErrorComplete()
    }

    override fun setNewspapersCache(newspapersLists: List<MagazineDocumentList>) {
        newspapersCache.update(newspapersLists)
    }
}
