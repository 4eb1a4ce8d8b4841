/*
 * Each create call builds a new PlatformLocaleProvider as the LocaleProvider.
 */
package app.locale

internal object LocaleProviderFactory {
    fun create(): LocaleProvider {
        return PlatformLocaleProvider()
    }
}
