/*
 * Subscription states keyed by the lowercase strings that raw statuses are matched against.
 */
package com.fenrivex.model.common.data

enum class SubscriptionStatus(val value: String) {
    IN_TRIAL("in_trial"),
    ACTIVE("active"),
    NON_RENEWING("non_renewing"),
    CANCELLED("cancelled"),
}
