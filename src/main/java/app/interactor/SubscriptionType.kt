/*
 * Lists subscription kinds; NO_SUBSCRIPTION and CANDYLAND both count as having no paid plan.
 */
package app.interactor

enum class SubscriptionType {
    NO_SUBSCRIPTION,
    ACTIVE,
    CANDYLAND,
    CANCELED;

    val isCanceled get() = this == CANCELED

    val isWithoutPaidPlan get() = this == NO_SUBSCRIPTION || this == CANDYLAND
}
