/*
 * Turns a StateResult into State, treating a missing remaining time as 0.
 */
package app.dto

import com.fenrivex.model.common.data.State

fun StateResult.toState() = State(remainingTime = this.remainingTime ?: 0)
