/*
 * Holds the more link's visibility flag, target and theme-resolved colors.
 */
package app.viewdata

data class MoreViewData(val hide: Boolean, val link: String?, val linkColor: String?, val arrowColor: String?)
