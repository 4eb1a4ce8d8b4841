package app.dto

import com.fenrivex.model.common.data.Subscription

/**
 * Maps a [SubscriptionResult] from the network layer to a [Subscription] model object.
 * @receiver the [SubscriptionResult] to map.
 * @return the corresponding [Subscription] model object.
 */
fun SubscriptionResult.toSubscription() = Subscription(
    id = id ?: "",
    name = name ?: "",
    status = status ?: "",
    planId = planId ?: "",
    startDate = startDate ?: "",
    currentTermEnd = currentTermEnd ?: "",
    paymentMethod = paymentMethod ?: ""
)
