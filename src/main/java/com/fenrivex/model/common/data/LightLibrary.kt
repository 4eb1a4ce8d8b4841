/*
 * Pairs a library type with its compact list of item records.
 */
package com.fenrivex.model.common.data

data class LightLibrary(
    val type: LibraryType,
    val data: List<LightLibraryItem>
)
