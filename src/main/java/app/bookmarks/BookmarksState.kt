/*
 * Lists the states the bookmarks view model publishes: Initial before any action, Loading during
 * remote work, Idle after launched work, and success or error results carrying a page, list or
 * exception.
 */
package app.bookmarks

sealed class BookmarksState {
    object Idle : BookmarksState()
    object Initial : BookmarksState()
    object Loading : BookmarksState()
    data class BookmarkAdded(val page: Int) : BookmarksState()
    object BookmarkAlreadyAdded : BookmarksState()
    data class BookmarkAddedError(val exception: Exception) : BookmarksState()
    data class BookmarkRemoved(val page: Int) : BookmarksState()
    data class BookmarkRemovedError(val exception: Exception) : BookmarksState()
    data class BookmarksLoaded(val bookmarks: List<Int>) : BookmarksState()
    data class BookmarksLoadedError(val exception: Exception) : BookmarksState()
}
