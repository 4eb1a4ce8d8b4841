/*
 * Builds the model LightLibraryList from the three decoded sections. A null section becomes an
 * empty library of the type passed in for it.
 */
package app.dto

import com.fenrivex.model.common.data.LibraryType
import com.fenrivex.model.common.data.LightLibraryList

fun LightLibraryListResult.toLightLibraryList(): LightLibraryList = LightLibraryList(
    this.follows.toLightLibrary(LibraryType.FOLLOWS),
    this.favorites.toLightLibrary(LibraryType.FAVORITES),
    this.hiddenTitles.toLightLibrary(LibraryType.HIDDEN_TITLES),
)
