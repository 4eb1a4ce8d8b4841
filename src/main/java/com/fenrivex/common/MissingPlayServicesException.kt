/*
 * Exception whose message, possibly null, is supplied by the code throwing it.
 */
package com.fenrivex.common

class MissingPlayServicesException(override val message: String?) : Exception(message)
