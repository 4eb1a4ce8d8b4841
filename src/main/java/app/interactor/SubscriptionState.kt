/*
 * Holds a subscription type and payment method, and flags canceled subscriptions whose non-null
 * method isn't "ios".
 */
package app.interactor

data class SubscriptionState(
    val paymentMethod: String?,
    val type: SubscriptionType
) {
    val isCanceledNonIosPayment: Boolean
        get() =
            type.isCanceled &&
                paymentMethod != null &&
                paymentMethod != "ios"
}
