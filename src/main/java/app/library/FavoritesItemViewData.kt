package app.library

import com.fenrivex.model.common.data.Library
import com.fenrivex.model.common.data.documentGroupName

data class FavoritesItemViewData(
    override val data: Library,
    override val isEnabled: Boolean = true
) : LibraryItem(data) {

    /**
     * The title is the document's group name, not the Library's own name.
     */
    override val title: String
        get() = data.documentGroupName

    override fun withEnabled(isEnabled: Boolean): LibraryItem {
        return copy(isEnabled = isEnabled)
    }
}
