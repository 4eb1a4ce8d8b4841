/*
 * Adapts a java.util.Locale to PlatformLocale, reporting its BCP 47 tag.
 */
package app.locale

import java.util.Locale

internal class JavaLocale(
    val locale: Locale
): PlatformLocale {

    override fun languageTag(): String {
        return locale.toLanguageTag()
    }
}
