/*
 * Coordinates bookmark changes between a remote source and the in-memory repository, and publishes
 * progress through a StateFlow. Each operation calls the remote source first and updates the
 * repository only after that call returns, so a thrown exception leaves local data unchanged. The
 * handlers passed to launchSafely set an error state or Idle. setRemoteSource must be called
 * before adding or removing has any effect.
 */
package app.bookmarks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import app.ui.launchSafely

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class BookmarksViewModel(
    private val bookmarksRepository: BookmarksRepository
) : ViewModel() {

    private val mutableState = MutableStateFlow<BookmarksState>(BookmarksState.Initial)
    val state: StateFlow<BookmarksState> = mutableState

    /**
     * Null until setRemoteSource is called; while null, adding and removing do nothing, and
     * loadBookmarks clears the repository.
     */
    private var remoteSource: BookmarksRemoteSource? = null

    fun setRemoteSource(source: BookmarksRemoteSource) {
        remoteSource = source
    }

    fun getBookmarks(): List<Int> = bookmarksRepository.getBookmarks()

    fun toggleBookmark(page: Int) {
        // A page that is already present is left as it is and reports BookmarkAlreadyAdded;
        // deletion goes through removeBookmark instead.
        if (bookmarksRepository.getBookmarks().contains(page)) {
            mutableState.value = BookmarksState.BookmarkAlreadyAdded
        } else {
            viewModelScope.launchSafely(
                onError = { e -> mutableState.value = BookmarksState.BookmarkAddedError(e) },
                onFinally = { mutableState.value = BookmarksState.Idle }
            ) {
                addBookmark(page)
            }
        }
    }

    fun loadBookmarks() {
        mutableState.value = BookmarksState.Loading
        viewModelScope.launchSafely(
            onError = { e -> mutableState.value = BookmarksState.BookmarksLoadedError(e) },
            onFinally = { mutableState.value = BookmarksState.Idle }
        ) {
            // A null source yields an empty list. The list is written to the repository before
            // BookmarksLoaded is published.
            val remoteList = remoteSource?.fetchBookmarks() ?: emptyList()
            bookmarksRepository.replaceBookmarks(remoteList)
            mutableState.value = BookmarksState.BookmarksLoaded(remoteList)
        }
    }

    private suspend fun addBookmark(page: Int) {
        // Returns before setting Loading, so nothing changes here when no source is set.
        val source = remoteSource ?: return
        mutableState.value = BookmarksState.Loading

        // Save to remote
        source.saveBookmark(page)

        // Update local
        bookmarksRepository.addBookmark(page)
        mutableState.value = BookmarksState.BookmarkAdded(page)
    }

    fun removeBookmark(page: Int) {
        viewModelScope.launchSafely(
            onError = { e -> mutableState.value = BookmarksState.BookmarkRemovedError(e) },
            onFinally = { mutableState.value = BookmarksState.Idle }
        ) {
            // Delete from remote
            val source = remoteSource ?: return@launchSafely
            mutableState.value = BookmarksState.Loading
            source.deleteBookmark(page)

            // Delete from local
            bookmarksRepository.removeBookmark(page)
            mutableState.value = BookmarksState.BookmarkRemoved(page)
        }
    }

    class BookmarksViewModelFactory(
        private val bookmarksRepository: BookmarksRepository
    ) : ViewModelProvider.Factory {
        /**
         * Always builds a BookmarksViewModel, whatever modelClass is requested, which is why the
         * unchecked cast is suppressed.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            BookmarksViewModel(bookmarksRepository) as T
    }
}
