package app.library

import com.fenrivex.model.common.data.Library

data class HiddenTitlesItemViewData(
    override val data: Library,
    override val isEnabled: Boolean = true
) : LibraryItem(data) {

    /**
     * Hidden titles show the Library's own name as their title.
     */
    override val title: String
        get() = data.name

    override fun withEnabled(isEnabled: Boolean): LibraryItem {
        return copy(isEnabled = isEnabled)
    }
}
