/*
 * Reduces a platform locale to the language tag it reports.
 */
package app.locale

interface PlatformLocale {

    fun languageTag(): String
}
