package mykiosk

import app.strings.StringKey
import com.fenrivex.model.common.data.LibraryType

/**
 * The libraries of my kiosk in tab order, with the title key of each tab.
 */
object MyKioskTabs {

    val titles: List<Pair<LibraryType, StringKey>> = listOf(
        LibraryType.FOLLOWS to StringKey.my_kiosk_follows_tab_title,
        LibraryType.FAVORITES to StringKey.my_kiosk_favourites_tab_title,
        LibraryType.BOOKMARKS to StringKey.my_kiosk_bookmarks_tab_title,
        LibraryType.HIDDEN_TITLES to StringKey.my_kiosk_hidden_titles_tab_title
    )

    /**
     * The position of the library's tab; no library, or one without a tab, is the first tab.
     */
    fun positionOf(libraryType: LibraryType?): Int =
        titles.indexOfFirst { it.first == libraryType }.coerceAtLeast(0)
}
