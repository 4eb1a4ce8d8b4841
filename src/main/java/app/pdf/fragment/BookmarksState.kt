/*
 * Models a bookmarks load as a closed set of states: nothing yet, a loaded list of Ints, or a
 * failure carrying its exception. Both data-bearing cases compare and hash by their single field,
 * so a MutableStateFlow treats an equal new value as unchanged.
 */
package app.pdf.fragment

sealed class BookmarksState {
    class BookmarksLoaded(val bookmarks: List<Int>) : BookmarksState() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BookmarksLoaded) return false

            if (bookmarks != other.bookmarks) return false

            return true
        }

        override fun hashCode(): Int {
            return bookmarks.hashCode()
        }

        override fun toString(): String {
            return "BookmarksLoaded(bookmarks=" + this.bookmarks + ")"
        }
    }

    class BookmarksLoadedError(val exception: Exception) : BookmarksState() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BookmarksLoadedError) return false

            // Exceptions that do not override equals compare by identity here.
            if (exception != other.exception) return false

            return true
        }

        override fun hashCode(): Int {
            return exception.hashCode()
        }

        override fun toString(): String {
            return "BookmarksLoadedError(exception=" + this.exception + ")"
        }
    }

    object Empty : BookmarksState()
}
