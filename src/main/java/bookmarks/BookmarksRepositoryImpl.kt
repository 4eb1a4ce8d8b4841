/*
 * Keeps device bookmarks in memory, in a set that threads can share. Lookups filter it by document
 * and profile and return the pages in ascending order, and the Completable clears the set only
 * once subscribed.
 */
package bookmarks

import com.fenrivex.model.common.data.UserBookmark
import io.reactivex.Completable
import java.util.concurrent.CopyOnWriteArraySet

class BookmarksRepositoryImpl : BookmarksRepository {

    /**
     * A set, so saving a bookmark equal to one already stored (by UserBookmark's equals) keeps
     * only one copy.
     */
    private val bookmarks = CopyOnWriteArraySet<UserBookmark>()

    override fun saveUserBookmark(bookmark: UserBookmark) {
        bookmarks.add(bookmark)
    }

    override fun deleteUserBookmark(bookmark: UserBookmark) {
        bookmarks.remove(bookmark)
    }

    override fun getLocalBookmarks(documentId: String, userId: Long): List<Int> =
        bookmarks.filter { it.documentId == documentId && it.profileId == userId }
            .map { it.bookmarkedPage }
            .sorted()

    override fun clearBookmarks(): Completable = Completable.fromAction { bookmarks.clear() }
}
