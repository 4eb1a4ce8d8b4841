/*
 * Helpers around Subscription: a blank placeholder instance, mapping of raw status strings to
 * SubscriptionStatus, and checks on payment method and status.
 */
package com.fenrivex.model.common.data

const val EMPTY_SUBSCRIPTION_ID = ""
const val ANDROID_PAYMENT_METHOD = "android"
const val IOS_PAYMENT_METHOD = "ios"

fun emptySubscription(): Subscription = Subscription(
    id = EMPTY_SUBSCRIPTION_ID,
    name = "",
    status = "",
    planId = "",
    startDate = "",
    currentTermEnd = "",
    paymentMethod = ""
)

/**
 * Matching is exact against each enum's value, so any unrecognised string, such as "paused" or
 * "Active", maps to CANCELLED.
 */
fun String.toSubscriptionStatus(): SubscriptionStatus =
    when (this) {
        SubscriptionStatus.IN_TRIAL.value -> SubscriptionStatus.IN_TRIAL
        SubscriptionStatus.ACTIVE.value -> SubscriptionStatus.ACTIVE
        SubscriptionStatus.NON_RENEWING.value -> SubscriptionStatus.NON_RENEWING
        else -> SubscriptionStatus.CANCELLED
    }

fun Subscription.isMobileSubscription(): Boolean =
    this.paymentMethod == ANDROID_PAYMENT_METHOD || this.paymentMethod == IOS_PAYMENT_METHOD

/**
 * True for non-renewing or cancelled statuses, or for one specific plan id whatever its status.
 */
fun Subscription.shouldSelectDefaultProfile(): Boolean =
    this.status == SubscriptionStatus.NON_RENEWING.value ||
        this.status == SubscriptionStatus.CANCELLED.value ||
        this.planId == "fenrivex_news_single_eur"
