package app.documents2

import account.remote.UserRepository
import bookmarks.BookmarksRepository

/**
 * Holds the bookmarks and user repositories.
 */
open class BookmarkUserHolder(
    private val bookmarksRepository: BookmarksRepository,
    private val userRepository: UserRepository
)
