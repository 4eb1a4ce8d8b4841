package app.dto

import com.fenrivex.model.common.data.LibraryList
import com.fenrivex.model.common.data.LibraryType
import com.fenrivex.model.common.data.toLibraryTypeOrNull

/**
 * Maps a list of [LibraryListResult] objects from the network layer to a list of [LibraryList]
 * model objects, skipping entries with an unknown type.
 * @receiver the list of [LibraryListResult] objects to map.
 * @return the corresponding list of [LibraryList] model objects.
 */
fun List<LibraryListResult>.toLibraryLists(): List<LibraryList> = run {
        val list = ArrayList<LibraryList>()

        // Entries with a missing or unknown type are dropped and the rest keep their order; empty
        // input gives an empty list.
        forEach { entry ->
            entry.toLibraryListOrNull()
                ?.let { list.add(it) }
        }

        list
    }

/**
 * Maps a [LibraryListResult] from the network layer to a [LibraryList] model object.
 * @receiver the [LibraryListResult] object to map.
 * @return the corresponding [LibraryList] model object.
 */
fun LibraryListResult.toLibraryList() = run {
    // Unlike toLibraryListOrNull, a missing or unknown type falls back to FAVORITES rather than
    // dropping the entry.
    LibraryList(
        type = type?.toLibraryTypeOrNull() ?: LibraryType.FAVORITES,
        title = title ?: "",
        subtitle = subtitle,
        more = more?.let { it.toMoreInfo() },
        items = items?.map { it.toLibrary() } ?: emptyList()
    )
}

/**
 * Maps a [LibraryListResult] from the network layer to a [LibraryList] model object or null.
 * @receiver the [LibraryListResult] object to map.
 * @return the corresponding [LibraryList] model object or null.
 */
fun LibraryListResult.toLibraryListOrNull(): LibraryList? = run {
    // Returns null when type is null or unrecognised; a missing title becomes empty.
    type?.toLibraryTypeOrNull()
        ?.let { libraryType ->
            LibraryList(
                type = libraryType,
                title = title ?: "",
                subtitle = subtitle,
                more = more?.let { it.toMoreInfo() },
                items = items?.map { it.toLibrary() } ?: emptyList()
            )
        }
}
