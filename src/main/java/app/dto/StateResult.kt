package app.dto

import e6.c_2

/**
 * remainingTime is nullable. toState turns a missing value into 0.
 */
internal data class StateResult(
    @c_2("remaining_time")
    var remainingTime: Long? = null
)
