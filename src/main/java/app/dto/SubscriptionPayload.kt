/*
 * Builds the Gson body for a subscription change; the only factory sets method to reactivate,
 * along with the given plan id.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class SubscriptionPayload private constructor(
    @SerializedName("method")
    private val method: String,
    @SerializedName("plan_id")
    private val planId: String
) {
    companion object Factory {
        fun reactivate(planId: String): SubscriptionPayload {
            return SubscriptionPayload("reactivate", planId)
        }
    }
}
