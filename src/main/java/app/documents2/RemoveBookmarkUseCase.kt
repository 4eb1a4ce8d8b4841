package app.documents2

import X8.a_2
import account.remote.UserRepository
import analytics.api.ScreenHandler
import bookmarks.BookmarksRepository
import com.fenrivex.model.common.data.UserBookmark
import analytics.events.ReaderEvent
import app.library2.LibraryDataSource
import z8.b_2

/**
 * Removes a bookmark for the specified document and page.
 */
open class RemoveBookmarkUseCase(
    private val userRepository: UserRepository,
    private val bookmarksRepository: BookmarksRepository,
    private val librariesRepository: LibraryDataSource,
    private val analytics: ScreenHandler
) {

    /**
     * The key must match the one used when saving (document, current user id, page), or the local
     * entry is not found.
     */
    private fun deleteBookmark(documentId: String, page: Int) {
        val user = userRepository.getCurrentUser()
        val bookmark = UserBookmark(documentId, user.id, page)
        bookmarksRepository.deleteUserBookmark(bookmark)
    }

    /**
     * Builds a bookmark-remove flow that waits for completion before deleting locally.
     */
    open fun removeBookmark(documentId: String, page: Int): b_2 {
        // Tracked whenever the flow is built, whatever its later outcome.
        analytics.track(ReaderEvent.BookmarkRemove(page))
        // deleteBookmark reads the current user itself, so the user is not captured here.
        val pipeline = userRepository.removeUserBookmark(documentId, page)
            .i { deleteBookmark(documentId, page) }
        return pipeline
            .w(a_2.c())
            .b(librariesRepository.getCompletionState())
            .b(librariesRepository.getLibraryState())
    }
}
