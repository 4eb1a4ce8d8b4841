package app.dto

import com.fenrivex.model.common.data.Library

/**
 * Maps a [LibraryResult] from the network layer to a [Library] model object.
 * @receiver the [LibraryResult] object to map.
 * @return the corresponding [Library] model object.
 */
fun LibraryResult.toLibrary() = Library(
    id = id ?: "",
    hash = hash ?: "",
    page = page,
    title = title ?: "",
    name = name ?: "",
    covers = covers,
    images = images,
    magazineDocument = magazineDocument?.toMagazineDocument(),
    group = group?.toGroup()
)
