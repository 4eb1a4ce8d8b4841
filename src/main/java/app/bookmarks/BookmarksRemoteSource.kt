package app.bookmarks

/**
 * Abstraction for remote storage of bookmarks.
 */
interface BookmarksRemoteSource {

    /**
     * Deletes a bookmark remotely.
     * @param page Page number to remove from bookmarks
     */
    suspend fun deleteBookmark(page: Int)

    /**
     * Saves a new bookmark remotely.
     * @param page Page number to bookmark
     */
    suspend fun saveBookmark(page: Int)

    /**
     * Fetches all bookmarked page numbers from remote.
     */
    suspend fun fetchBookmarks(): List<Int>
}
