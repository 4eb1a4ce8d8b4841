/*
 * Wraps a library entry as a bookmark item whose title is the bookmarked document's group name.
 */
package app.library

import com.fenrivex.model.common.data.Library
import com.fenrivex.model.common.data.bookmarkedDocumentGroupName

data class BookmarksItemViewData(
    override val library: Library,
    override val isEnabled: Boolean = true
) : LibraryItem(library) {

    override val title: String
        get() = library.bookmarkedDocumentGroupName

    /**
     * Returns a copy that differs only in isEnabled and keeps the same library entry.
     */
    override fun withEnabled(isEnabled: Boolean): LibraryItem {
        return copy(isEnabled = isEnabled)
    }
}
