/*
 * Loads bookmark page numbers from a remote source, stores them in the repository and publishes
 * the outcome as BookmarksState. setSource should be called before loadBookmarks; with no source
 * the fetch yields an empty list, which still counts as a successful load. Nothing runs unless the
 * feature flag is true. The repository's bookmarks are cleared when the ViewModel is cleared.
 */
package app.pdf.fragment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.bookmarks.BookmarksRemoteSource
import app.bookmarks.BookmarksRepository
import app.ui.launchSafely
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class BookmarksViewModel(private val bookmarksRepository: BookmarksRepository) : ViewModel() {

    private var source: BookmarksRemoteSource? = null
    private val mutableState = MutableStateFlow<BookmarksState>(BookmarksState.Empty)
    /**
     * Set only after a successful load, so after a failure another loadBookmarks call fetches
     * again.
     */
    private var loaded: kotlin.Boolean = false

    val state: StateFlow<BookmarksState> = mutableState

    override fun onCleared() {
        super.onCleared()
        bookmarksRepository.clearBookmarks()
    }


    fun getBookmarks(): List<Int> = bookmarksRepository.getBookmarks()

    fun setSource(source: BookmarksRemoteSource) {
        this.source = source
    }

    fun loadBookmarks(bookmarksFeature: Boolean) {
        if (!loaded && bookmarksFeature) {
            viewModelScope.launchSafely(
                onError = { exception -> mutableState.value = BookmarksState.BookmarksLoadedError(exception) }
            ) {
                val bookmarksConfig = source?.fetchBookmarks().orEmpty()
                bookmarksRepository.replaceBookmarks(bookmarksConfig)
                mutableState.value = BookmarksState.BookmarksLoaded(bookmarksConfig)
                loaded = true
            }
        }
    }

    /**
     * Returns a BookmarksViewModel whatever modelClass is requested.
     */
    class BookmarksViewModelFactory(private val bookmarksRepository: BookmarksRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return BookmarksViewModel(bookmarksRepository) as T
        }
    }
}
