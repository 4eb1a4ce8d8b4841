/*
 * Gives each social provider the resource key for its display name.
 */
package app.dto

import resources.ProviderNameKey

internal val SocialProvider.providerNameKey: ProviderNameKey
    get() = when (this) {
        SocialProvider.FACEBOOK -> ProviderNameKey("facebook_provider_name")
        SocialProvider.GOOGLE -> ProviderNameKey("google_provider_name")
        SocialProvider.LINKEDIN -> ProviderNameKey("linkedin_provider_name")
    }
