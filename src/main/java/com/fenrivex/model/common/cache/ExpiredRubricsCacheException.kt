/*
 * Cache error with no payload or message, recognised only by its type.
 */
package com.fenrivex.model.common.cache

class ExpiredRubricsCacheException : CacheException()
