package app.bookmarks

/**
 * Tells the viewer and its bookmarks screen what the reader may do right now: bookmarks need a
 * connection, search needs access to the whole document.
 */
interface NavigationCallback {
    fun isConnected(): Boolean
    fun hasAccessToDocument(): Boolean
}
