package com.fenrivex.model.common.cache

import com.fenrivex.model.common.data.SearchItem

/**
 * Vessel for expired search items.
 */
class ExpiredSearchItemsCacheException(data: List<SearchItem>) : CacheException() {
    /**
     * Private, so these items cannot be read from outside this class.
     */
    private val searchItems: List<SearchItem> = data
}
