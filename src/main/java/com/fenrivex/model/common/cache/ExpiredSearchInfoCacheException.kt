/*
 * Cache error that carries the expired search info data, exposed through the searchInfo property.
 */
package com.fenrivex.model.common.cache

import app.dto.ApiMetaData
import com.fenrivex.model.common.data.SearchInfo

/**
 * Vessel for expired search info.
 */
class ExpiredSearchInfoCacheException(data: ApiMetaData<SearchInfo>) : CacheException() {
    val searchInfo: ApiMetaData<SearchInfo> = data
}
