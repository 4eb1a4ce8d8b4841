/*
 * Display fields built by toViewData, with dates shifted to the device zone whenever they parse.
 */
package subscription

import com.fenrivex.model.common.data.SubscriptionStatus

data class SubscriptionViewData(
    val id: String,
    val name: String,
    val status: SubscriptionStatus,
    val startDate: String,
    val currentTermEnd: String,
    val paymentMethod: String
)
