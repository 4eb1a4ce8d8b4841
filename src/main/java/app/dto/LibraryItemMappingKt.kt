/*
 * Maps one decoded library entry to the model item class for the given library type.
 */
package app.dto

import com.fenrivex.model.common.data.BookmarkLightItem
import com.fenrivex.model.common.data.FavoriteLightItem
import com.fenrivex.model.common.data.FollowsLightItem
import com.fenrivex.model.common.data.HiddenTitleLightItem
import com.fenrivex.model.common.data.LibraryType
import com.fenrivex.model.common.data.LightLibraryItem

/**
 * The when covers every LibraryType value without an else. A missing id or groupId becomes -1 and
 * a missing hash becomes "", so callers get these fallback values instead of null. Only the
 * favorites branch keeps hash and groupId.
 */
fun LightLibraryItemResult.toLightLibraryItem(libraryType: LibraryType): LightLibraryItem = when(libraryType) {
    LibraryType.FOLLOWS -> FollowsLightItem(
        this.id ?: -1
    )
    LibraryType.FAVORITES -> FavoriteLightItem(
        this.id ?: -1,
        this.hash ?: "",
        this.groupId ?: -1,
    )
    LibraryType.HIDDEN_TITLES -> HiddenTitleLightItem(
        this.id ?: -1,
    )
    LibraryType.BOOKMARKS -> BookmarkLightItem(
        this.id ?: -1,
    )
}
