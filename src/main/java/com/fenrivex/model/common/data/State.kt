/*
 * Immutable data holder for a single remaining-time value stored as Long.
 */
package com.fenrivex.model.common.data

data class State(val remainingTime: Long)
