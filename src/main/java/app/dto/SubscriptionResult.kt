package app.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO result for a user's subscription.
 * @param id the subscription ID.
 * @param name the subscription name.
 * @param status the subscription status.
 * @param planId the plan ID.
 * @param startDate the start date of the subscription.
 * @param currentTermEnd the end date of the current term.
 * @param paymentMethod the user's payment method.
 */
data class SubscriptionResult(
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("planid", alternate = ["plan_id"]) val planId: String?,
    @SerializedName("startdate") val startDate: String?,
    @SerializedName("currenttermend", alternate = ["current_term_end"]) val currentTermEnd: String?,
    @SerializedName("payment_method") val paymentMethod: String?
)
