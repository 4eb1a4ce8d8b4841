/*
 * Converts a nullable decoded library into a model LightLibrary and falls back to the caller's
 * default type.
 */
package app.dto

import com.fenrivex.model.common.data.LibraryType
import com.fenrivex.model.common.data.LightLibrary
import com.fenrivex.model.common.data.toLibraryTypeOrNull

fun LightLibraryResult?.toLightLibrary(defaultType: LibraryType): LightLibrary = if(this == null) {
    LightLibrary(defaultType, emptyList())
} else {
    // The server type is used only when toLibraryTypeOrNull returns non-null. For example, a null
    // type gives defaultType. The chosen type then drives every item mapping, and null data gives
    // an empty list.
    val libraryType = if(this.type != null) {
        this.type.toLibraryTypeOrNull() ?: defaultType
    } else {
        defaultType
    }
    LightLibrary(
        libraryType,
        this.data?.map { it.toLightLibraryItem(libraryType) } ?: emptyList()
    )
}
