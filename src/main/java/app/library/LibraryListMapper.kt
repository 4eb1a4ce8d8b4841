/*
 * Turns library lists into view data: each list keeps its type, title, subtitle and more value,
 * and each of its entries becomes an item whose kind is chosen by the list's type.
 */
package app.library

import com.fenrivex.model.common.data.LibraryList
import com.fenrivex.model.common.data.LibraryType

/**
 * The type belongs to the list, not the entry, so every entry in one list gets the same item kind,
 * and an empty list gives an empty result.
 */
fun LibraryList.toItemViewDataList(): List<LibraryItem> {
    return items.map { library ->
        when (type) {
            // The when has no else branch, so a new LibraryType value will not compile until it is
            // mapped here.
            LibraryType.FAVORITES -> library.toGridItem()

            LibraryType.FOLLOWS -> library.toListItem()

            LibraryType.BOOKMARKS -> library.toCarouselItem()

            LibraryType.HIDDEN_TITLES -> library.toCompactItem()
        }
    }
}

fun LibraryList.toLibraryListViewData(): LibraryListViewData {
    return LibraryListViewData(type, title, subtitle, more, toItemViewDataList())
}

fun List<LibraryList>.toLibraryListViewDataList(): List<LibraryListViewData> {
    return map(LibraryList::toLibraryListViewData)
}
