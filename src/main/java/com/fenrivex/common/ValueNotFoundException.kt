/*
 * Exception whose message is required and never null, unlike its sibling exceptions.
 */
package com.fenrivex.common

class ValueNotFoundException(override val message: String) : Exception(message)
