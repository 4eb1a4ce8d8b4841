/*
 * Sealed base for compact library items, each with a numeric id.
 */
package com.fenrivex.model.common.data

sealed class LightLibraryItem(open val id: Long)
