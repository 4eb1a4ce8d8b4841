package app.library

import com.fenrivex.model.common.data.Library
import com.fenrivex.model.common.data.bookmarkedDocumentGroupName

data class BookmarksItemViewData(
    override val data: Library,
    override val isEnabled: Boolean = true
) : LibraryItem(data) {

    override val title: String
        get() = data.bookmarkedDocumentGroupName

    /**
     * Returns a copy with only the enabled flag changed; data is shared, not copied.
     */
    override fun withEnabled(isEnabled: Boolean): LibraryItem {
        return copy(isEnabled = isEnabled)
    }
}
