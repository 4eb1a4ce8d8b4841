/*
 * Pairs each dynamic-link kind with the string it is reported as.
 */
package analytics.events

enum class DynamicLinkType(val value: String) {
    INSTALL("dynamiclink_install"),
    REGISTER("dynamiclink_register"),
}
