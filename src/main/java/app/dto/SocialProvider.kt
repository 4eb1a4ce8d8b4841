/*
 * Lists the social providers, each with its lowercase string value.
 */
package app.dto

enum class SocialProvider(val value: String) {
    GOOGLE("google"),
    FACEBOOK("facebook"),
    LINKEDIN("linkedin")
}
