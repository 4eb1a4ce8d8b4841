/*
 * Maps backend error code strings onto named conditions by comparing them with ErrorCode values.
 * The String? helpers test a raw code; a null or unknown code gives false, because every
 * comparison is against a non-null constant. The Error helpers first check that the error is a
 * CachedDataError and only then compare its code, so any other Error type always gives false.
 */
package com.fenrivex.model.common.data

/**
 * Covers both the general and the web-only inactive-subscription codes.
 */
fun String?.isNoActiveSubscription(): Boolean {
    return (this == ErrorCode.NO_ACTIVE_SUBSCRIPTION.value) ||
            (this == ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value)
}

/**
 * Also treats a missing plan selection as inactive; the web-only code is checked separately below.
 */
fun Error.isCachedSubscriptionInactiveError(): Boolean {
    return (this is CachedDataError) &&
            (code == ErrorCode.NO_ACTIVE_SUBSCRIPTION.value
                    || code == ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value)
}

fun Error.isCachedWebSubscriptionInactiveError(): Boolean =
    (this is CachedDataError) && code == ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value

/**
 * Two codes, the main one and the alternate, mean the same buy-subscription case.
 */
fun Error.isCachedCandylandBuySubscriptionError(): Boolean {
    return (this is CachedDataError) &&
            (code == ErrorCode.CANDYLAND_BUY_SUBSCRIPTION.value
                    || code == ErrorCode.CANDYLAND_BUY_SUBSCRIPTION_ALT.value)
}

fun String?.isCandylandBuySubscription(): Boolean {
    return (this == ErrorCode.CANDYLAND_BUY_SUBSCRIPTION.value) ||
            (this == ErrorCode.CANDYLAND_BUY_SUBSCRIPTION_ALT.value)
}

fun String?.isCandylandRegister(): Boolean {
    return this == ErrorCode.CANDYLAND_REGISTER.value
}

fun String?.isCandylandConfirmEmail(): Boolean {
    return this == ErrorCode.CANDYLAND_CONFIRM_EMAIL.value
}

fun String?.isLimitedEditionBuySubscription(): Boolean {
    return this == ErrorCode.LIMITED_EDITION_DOI_MUST_SUBSCRIBE.value
}

fun String?.isLimitedEditionExpired(): Boolean {
    return this == ErrorCode.LIMITED_EDITION_PAYING_USER_PERIOD_EXPIRED.value
}

/**
 * Matches the expired non-renewing plan code, not the paying-user period expiry.
 */
fun String?.isLimitedEditionReactivate(): Boolean {
    return this == ErrorCode.LIMITED_EDITION_NON_RENEWING_PLAN_EXPIRED.value
}

fun String?.isLimitedEditionGuestMustRegister(): Boolean {
    return this == ErrorCode.LIMITED_EDITION_GUEST_MUST_REGISTER.value
}

fun String?.isLimitedEditionSubcriptionBenefits(): Boolean {
    return this == ErrorCode.LIMITED_EDITION_NOT_RENEWING_PLAN.value
}

fun Error.isCachedExternalUserError(): Boolean {
    return (this is CachedDataError) &&
            (code == ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value
                    || code == ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value)
}
