package bookmarks

import app.bookmarks.BookmarksRemoteSource
import app.documents2.AddBookmarkUseCase
import app.documents2.DocumentBookmarksUseCase
import app.documents2.RemoveBookmarkUseCase
import kotlinx.coroutines.rx2.await

/**
 * The reader's bookmarks of one document kept on the server: the viewer's bookmark calls go to the
 * bookmark use cases for [documentId].
 */
class BookmarksManager(
    private val documentId: String,
    private val loadBookmarks: DocumentBookmarksUseCase,
    private val addBookmark: AddBookmarkUseCase,
    private val removeBookmark: RemoveBookmarkUseCase,
) : BookmarksRemoteSource {

    override suspend fun deleteBookmark(page: Int) {
        removeBookmark.removeBookmark(documentId, page).await()
    }

    override suspend fun saveBookmark(page: Int) {
        addBookmark.addBookmark(documentId, page).await()
    }

    override suspend fun fetchBookmarks(): List<Int> =
        loadBookmarks.getBookmarkedPages(documentId).await()
}
