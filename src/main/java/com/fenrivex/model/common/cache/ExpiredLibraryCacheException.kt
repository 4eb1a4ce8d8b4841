/*
 * Cache error that carries the expired library data in its library property.
 */
package com.fenrivex.model.common.cache

import app.dto.ApiMetaData
import com.fenrivex.model.common.data.LibraryList

/**
 * Vessel for expired library.
 */
class ExpiredLibraryCacheException(data: ApiMetaData<LibraryList>) : CacheException() {
    val library: ApiMetaData<LibraryList> = data
}
