/*
 * Wraps a library entry as a follows item titled by the entry's own name.
 */
package app.library

import com.fenrivex.model.common.data.Library

data class FollowsItemViewData(
    override val library: Library,
    override val isEnabled: Boolean = true
) : LibraryItem(library) {

    override val title: String
        get() = library.name

    /**
     * Copies the item with only the enabled flag changed.
     */
    override fun withEnabled(isEnabled: Boolean): LibraryItem {
        return copy(isEnabled = isEnabled)
    }
}
