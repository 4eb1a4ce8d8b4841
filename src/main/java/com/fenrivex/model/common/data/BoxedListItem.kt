package com.fenrivex.model.common.data

/**
 * Marker type with no members, implemented here by BoxedLeftItem.
 */
interface BoxedListItem
