package resources

/**
 * The translation key of a sign-in provider's display name.
 */
data class ProviderNameKey(val value: String)
