/*
 * Exception for insufficient cache directory space; its message is always null.
 */
package com.fenrivex.common

class InsufficientCacheDirSpaceException : Exception() {
    override val message: String? = null
}
