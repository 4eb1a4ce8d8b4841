/*
 * Two access tiers, with a shortcut that reports whether a tier is the trial one.
 */
package settings

enum class AccessLevel {
    TRIAL_ACCESS,
    FULL_ACCESS;

    val isTrial: Boolean
        get() = this@AccessLevel == TRIAL_ACCESS
}
