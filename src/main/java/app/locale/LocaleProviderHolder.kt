/*
 * Holds one shared LocaleProvider, created by the factory on first access to this object.
 */
package app.locale

internal object LocaleProviderHolder {
    val provider = LocaleProviderFactory.create()
}
