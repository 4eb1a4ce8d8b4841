package app.documents2

import account.remote.UserRepository
import bookmarks.BookmarksRepository
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.isCandylandTrial
import app.connectivity.ConnectivityMonitor
import app.downloads.DownloadedDocumentDao
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Fetches found bookmarks in the specified document for the currently logged-in user.
 */
open class DocumentBookmarksUseCase(
    private val documentsRepository: DownloadedDocumentDao,
    private val bookmarksRepository: BookmarksRepository,
    private val userRepository: UserRepository,
    private val connectivityChecker: ConnectivityMonitor
) {

    companion object {

        /**
         * A named object rather than a lambda, so every call shares one instance.
         */
        object BookmarksMapper : Function1<MagazineDocument, List<Int>> {
            /**
             * Returns the bookmarked pages of the document, or an empty list if there are none.
             */
            override fun invoke(it: MagazineDocument): List<Int> {
                val bookmarks = it.bookmarks
                // A document with null bookmarks yields an empty list, never null.
                return bookmarks ?: emptyList()
            }
        }
    }

    /**
     * Returns the bookmarked pages of the specified document.
     *
     * Trial users get an empty list; without connectivity the locally stored
     * bookmarks are used instead of the document data.
     *
     */
    open fun getBookmarkedPages(documentId: String): Single<List<Int>> {
        // Checked before currentProfile, so trial accounts never need a user id.
        if (userRepository.user.isCandylandTrial()) {
            return Single.just(emptyList<Int>())
        }
        val userId = userRepository.currentProfile.id
        // Without validated connectivity, the stored bookmarks are returned once and are not
        // observed.
        if (!connectivityChecker.isValidated()) {
            val bookmarks = bookmarksRepository.getLocalBookmarks(documentId, userId)
            return Single.just(bookmarks)
        }
        // Online, the document is observed and each emission is mapped to its pages.
        return documentsRepository
            .observeMagazineDocument(documentId)
            .subscribeOn(Schedulers.io())
            .map(BookmarksMapper)
    }
}
