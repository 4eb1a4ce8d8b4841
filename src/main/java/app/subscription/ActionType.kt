package app.subscription

/**
 * What the user was doing when a subscription-screen error came: it picks the error state shown.
 */
internal enum class ActionType {
    GENERAL,
    BUY,
    RESTORE,
    BILLING_PROVIDER
}
