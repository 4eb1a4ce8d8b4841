/*
 * Supplies the current locale snapshot and builds platform locales from language tags.
 */
package app.locale

interface LocaleProvider {

    fun getLocales(): LocaleSnapshot

    fun forLanguageTag(languageTag: String): PlatformLocale
}
