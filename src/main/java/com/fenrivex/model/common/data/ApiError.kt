/*
 * Base type for API errors; it extends Error, so catch(Exception) misses it.
 */
package com.fenrivex.model.common.data

open class ApiError : Error()
