/*
 * Keeps bookmarked page numbers in memory in insertion order, allowing duplicates; getBookmarks
 * hands out a copy, and replaceBookmarks swaps the whole list.
 */
package app.bookmarks

class BookmarksRepository {
    private val bookmarks = mutableListOf<Int>()

    fun addBookmark(bookmarkedPage: Int) {
        bookmarks.add(bookmarkedPage)
    }

    fun clearBookmarks() {
        bookmarks.clear()
    }

    fun getBookmarks(): List<Int> = bookmarks.toList()

    fun removeBookmark(bookmarkedPage: Int) {
        bookmarks.remove(bookmarkedPage)
    }

    fun replaceBookmarks(bookmarks: List<Int>) {
        this.bookmarks.clear()
        this.bookmarks.addAll(bookmarks)
    }
}
