package com.fenrivex.model.common.cache

import com.fenrivex.model.common.data.MagazineDocumentList

/**
 * Vessel for expired magazine document lists.
 */
class ExpiredDocumentListCacheException(data: List<MagazineDocumentList>) : CacheException() {
    /**
     * Exposes the stale document lists to whoever catches this exception.
     */
    val documentLists: List<MagazineDocumentList> = data
}
