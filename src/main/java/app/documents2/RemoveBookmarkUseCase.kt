/*
 * Removes a page bookmark, mirroring the add flow. The analytics event fires when removeBookmark
 * is called, not on subscribe. The remote page deletion runs next, the bookmark is deleted locally
 * once that completes, and the library's completion and library states follow in order.
 */
package app.documents2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import bookmarks.BookmarksRepository
import com.fenrivex.model.common.data.UserBookmark
import analytics.events.ReaderEvent
import app.library2.LibraryDataSource
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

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
     * Rebuilds the bookmark from the profile current at completion time, so it must match the
     * stored user id to be deleted.
     */
    private fun deleteBookmark(documentId: String, page: Int) {
        val user = userRepository.currentProfile
        val bookmark = UserBookmark(documentId, user.id, page)
        bookmarksRepository.deleteUserBookmark(bookmark)
    }

    /**
     * Builds a bookmark-remove flow that waits for completion before deleting locally.
     */
    open fun removeBookmark(documentId: String, page: Int): Completable {
        analytics.handle(ReaderEvent.BookmarkRemove(page))
        val pipeline = userRepository.deleteDocumentPage(documentId, page)
            .doOnComplete { deleteBookmark(documentId, page) }
        // subscribeOn moves the deletion onto the io scheduler, and each andThen subscribes only
        // after the step before it completes.
        return pipeline
            .subscribeOn(Schedulers.io())
            .andThen(librariesRepository.getCompletionState())
            .andThen(librariesRepository.getLibraryState())
    }
}
