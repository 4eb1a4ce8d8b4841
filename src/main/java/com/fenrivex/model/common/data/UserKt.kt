/*
 * Classifies users by sentinel id, email, subscription plan and status, and payment flag;
 * placeholders built by user() have a blank email and no subscription, so they count as
 * unregistered and unsubscribed.
 */
package com.fenrivex.model.common.data

/**
 * Sentinel id; isEmpty compares the id alone, so any User with -1 counts as empty whatever its
 * other fields.
 */
const val EMPTY_USER_ID = -1L

fun User.isEmpty(): Boolean = id == EMPTY_USER_ID

const val CANDYLAND_TRIAL_USER_ID = -2L

fun candylandTrialUser(): User = user(CANDYLAND_TRIAL_USER_ID)
fun emptyUser(): User = user(EMPTY_USER_ID)
fun user(id: Long) = User(
    id = id,
    email = "",
    firstName = "",
    lastName = "",
    address = null,
    zip = null,
    city = null,
    country = "",
    limitedEditions = emptyList(),
    profiles = emptyList(),
    roles = emptyList(),
    paymentProcess = null,
)
fun User.isRegistered() = email.isNotEmpty()

/**
 * Checks one hard-coded plan id; the overload below checks membership in config.plans.candyland
 * instead.
 */
fun User.hasCandylandSubscription() = subscription?.let { it.planId == "fenrivex_candyland" } ?: false
fun User.hasCandylandSubscription(config: Config) = config.plans.candyland.contains(subscription?.planId)
fun User.isRegisteredWithoutSubscription() = hasCandylandSubscription() && email.isNotEmpty()
fun User.isCandylandTrial(): Boolean = id == CANDYLAND_TRIAL_USER_ID

fun User.hasActiveSubscription() =
    subscription != null && subscription.status.toSubscriptionStatus() != SubscriptionStatus.CANCELLED

/**
 * Plans in config.plans.candyland are excluded, so an active candyland-plan user does not count as
 * purchased.
 */
fun User.hasPurchasedSubscription(config: Config): Boolean = !hasCandylandSubscription(config) && hasActiveSubscription()

// Include users who haven't purchased a subscription yet
fun User.shouldSubscribeAfterRegistration(config: Config) = (!hasActiveSubscription() || hasCandylandSubscription(config)) && isPaymentRequired()
/**
 * Unlike the registration check, a candyland plan does not qualify; only a missing or cancelled
 * subscription plus the payment flag does.
 */
fun User.shouldSubscribeAfterLogin() = !hasActiveSubscription() && isPaymentRequired()
fun User.hasRenewingSubscription() = subscription != null && subscription.status.toSubscriptionStatus() == SubscriptionStatus.ACTIVE
fun User.isUserWithRenewingSubscription(config: Config) = !isCandylandTrial() && !hasCandylandSubscription(config) && hasRenewingSubscription()

fun User.hasMoreThanOneProfile(): Boolean = profiles.size > 1
fun User.getFirstLimitedEdition(): UserLimitedEdition? = limitedEditions.firstOrNull()

fun User.isPaymentRequired(): Boolean = paymentProcess?.paymentRequired ?: false

fun User.isFenrivexSingleProfileUser(): Boolean = subscription?.planId == "fenrivex_news_single_eur"

fun User.isFenrivexStaffUser() = subscription?.planId == "fenrivex_free"

/**
 * Example: plan fenrivex_news_single_eur gives 1; any other plan or no subscription gives 5.
 */
fun User.maxProfileAmount() = if (subscription?.planId == "fenrivex_news_single_eur") 1 else 5
