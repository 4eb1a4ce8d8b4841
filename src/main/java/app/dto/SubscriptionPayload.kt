package app.dto

import e6.c_2

internal data class SubscriptionPayload private constructor(
    @c_2("method")
    private val method: String,
    @c_2("plan_id")
    private val planId: String
) {
    /**
     * reactivate is the only factory, so method is always "reactivate".
     */
    companion object Factory {
        fun reactivate(planId: String): SubscriptionPayload {
            return SubscriptionPayload("reactivate", planId)
        }
    }
}
