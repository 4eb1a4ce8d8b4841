package bookmarks

import com.fenrivex.model.common.data.UserBookmark
import io.reactivex.Completable

/**
 * Bookmarks kept on the device, per document and user, for use without a connection.
 */
interface BookmarksRepository {

    fun saveUserBookmark(bookmark: UserBookmark)

    fun deleteUserBookmark(bookmark: UserBookmark)

    fun getLocalBookmarks(documentId: String, userId: Long): List<Int>

    fun clearBookmarks(): Completable
}
