package com.fenrivex.model.common.cache

/**
 * Base exception class for cache errors.
 * Subclasses clarify the type of exception thrown.
 */
open class CacheException : Exception()
