/*
 * Declares the data access that the home, rubric and newspaper screens depend on. Loads return
 * RxJava Singles, and server-side follow and hide changes return Completables. Local lookups and
 * cache writes return plainly, so they run on the calling thread. Followed and hidden groups are
 * keyed by publication group id.
 */
package app.magazine.repository

import app.dto.Section
import app.dto.Titled
import com.fenrivex.model.common.data.ContentList
import com.fenrivex.model.common.data.FollowedGroupPair
import com.fenrivex.model.common.data.HiddenGroupPair
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.MagazineDocumentList
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The content lists of home, rubrics and newspapers with their caches, and the follow and hide
 * state of publication groups.
 */
interface DocumentListsRepository {
    /**
     * The cached lists exist next to newspapers and getContentLists, which give the same kinds of
     * lists without the cached prefix.
     */
    val cachedContent: Single<List<ContentList<*>>>
    val cachedMagazines: Single<List<MagazineDocumentList>>
    val cachedNewspapers: Single<List<MagazineDocumentList>>
    val newspapers: Single<List<MagazineDocumentList>>

    fun clearAllCachesAsync(): Completable
    fun clearCache(): Completable
    /**
     * Nullable, so a group id with no follow record has to be handled by the caller.
     */
    fun findFollowedGroup(groupId: Long): FollowedGroupPair?
    fun findHiddenGroup(groupId: Long): HiddenGroupPair?
    fun followGroup(groupFollowed: FollowedGroupPair)
    fun followPublicationGroup(publicationGroupId: Long, profileId: Long): Completable
    fun getContentLists(): Single<List<ContentList<*>>>
    fun getDocument(type: Section, id: String): Single<MagazineDocument>
    /**
     * The out projection lets an implementation emit any subtype of Titled wrapping a
     * MagazineDocumentList.
     */
    fun getDocumentByLink(link: ContentLink): Single<out Titled<MagazineDocumentList>>
    fun getHiddenTitleIds(): List<Long>
    fun getMagazineDocument(type: Section, id: String): Single<MagazineDocumentList>
    fun getRegionalMagazines(): Single<MagazineDocumentList>
    fun getRubricsLists(): Single<List<MagazineDocumentList>>
    /**
     * These three checks let a caller test for a cache before it subscribes to the matching cached
     * Single.
     */
    fun hasContentCache(): Boolean
    fun hasMagazinesCache(): Boolean
    fun hasNewspapersCache(): Boolean
    fun hideGroup(groupHidden: HiddenGroupPair)
    fun hidePublicationGroup(publicationGroupId: Long, profileId: Long): Completable
    fun isFollowing(publicationGroupId: Long): Boolean
    fun isHidden(publicationGroupId: Long): Boolean
    /**
     * The synchronous write that goes with hasNewspapersCache and cachedNewspapers.
     */
    fun setNewspapersCache(newspapersLists: List<MagazineDocumentList>)
    fun unfollowPublicationGroup(publicationGroupId: Long, profileId: Long): Completable
    fun unhidePublicationGroup(publicationGroupId: Long, profileId: Long): Completable
}
