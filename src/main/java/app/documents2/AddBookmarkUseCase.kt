/*
 * Adds a page bookmark. The analytics event fires as soon as addBookmark is called, not on
 * subscribe. The user repository then downloads the page, the bookmark is saved locally once that
 * completes, and the library's completion and library states follow in order.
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
 * Adds a bookmark for the specified document and page.
 */
open class AddBookmarkUseCase(
    private val userRepository: UserRepository,
    private val bookmarksRepository: BookmarksRepository,
    private val librariesRepository: LibraryDataSource,
    private val analytics: ScreenHandler
) {

    /**
     * Reads the current profile when the download completes, so the bookmark carries whichever
     * user is logged in at that moment.
     */
    private fun storeBookmark(documentId: String, page: Int) {
        val user = userRepository.currentProfile
        val bookmark = UserBookmark(documentId, user.id, page)
        bookmarksRepository.saveUserBookmark(bookmark)
    }

    /**
     * Builds a bookmark-add flow that waits for completion before storing locally.
     */
    open fun addBookmark(documentId: String, page: Int): Completable {
        analytics.handle(ReaderEvent.BookmarkAdd(page))
        val pipeline = userRepository.downloadDocumentPage(documentId, page)
            .doOnComplete { storeBookmark(documentId, page) }
        // subscribeOn moves the download onto the io scheduler. The two library Completables are
        // built here but subscribed one after another, only after the save.
        return pipeline
            .subscribeOn(Schedulers.io())
            .andThen(librariesRepository.getCompletionState())
            .andThen(librariesRepository.getLibraryState())
    }
}
