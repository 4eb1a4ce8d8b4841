package com.fenrivex.model.common.cache

import com.fenrivex.model.common.data.ContentList

/**
 * Vessel for expired content lists.
 */
class ExpiredContentListCacheException(data: List<ContentList<*>>) : CacheException() {
    /**
     * Holds the passed list reference so the catcher can still read stale lists.
     */
    val contentLists: List<ContentList<*>> = data
}
