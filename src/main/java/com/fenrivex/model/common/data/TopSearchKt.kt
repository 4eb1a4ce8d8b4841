/*
 * Converts a TopSearchResult to TopSearch, where a null id becomes EMPTY_TOP_SEARCH and a null
 * group becomes emptyGroup().
 */
package com.fenrivex.model.common.data

import app.dto.TopSearchResult
import app.dto.toGroup

const val EMPTY_TOP_SEARCH = -1

fun TopSearchResult.mapToTopSearch(): TopSearch =
    TopSearch(
        id = this.id ?: EMPTY_TOP_SEARCH,
        publicationGroup = this.publicationGroup?.toGroup() ?: emptyGroup()
    )
