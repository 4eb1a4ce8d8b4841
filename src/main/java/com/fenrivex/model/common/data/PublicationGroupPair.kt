/*
 * Open base type carrying only an id, which subclasses may override.
 */
package com.fenrivex.model.common.data

open class PublicationGroupPair(open val id: Long)
