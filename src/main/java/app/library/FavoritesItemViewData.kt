/*
 * Wraps a library entry as a favorites item titled by the document's group name.
 */
package app.library

import com.fenrivex.model.common.data.Library
import com.fenrivex.model.common.data.documentGroupName

data class FavoritesItemViewData(
    override val library: Library,
    override val isEnabled: Boolean = true
) : LibraryItem(library) {

    override val title: String
        get() = library.documentGroupName

    /**
     * Copies the item with only the enabled flag changed.
     */
    override fun withEnabled(isEnabled: Boolean): LibraryItem {
        return copy(isEnabled = isEnabled)
    }
}
