/*
 * Cache error that carries the expired labeled library lists, exposed through the libraryLists
 * property.
 */
package com.fenrivex.model.common.cache

import app.dto.Labeled
import com.fenrivex.model.common.data.LibraryList

/**
 * Vessel for expired library list.
 */
class ExpiredLibraryListCacheException(data: Labeled<List<LibraryList>>) : CacheException() {
    val libraryLists: Labeled<List<LibraryList>> = data
}
