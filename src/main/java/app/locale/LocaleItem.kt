package app.locale

/**
 * A locale identified by its language tag and backed by a [PlatformLocale].
 *
 * @property platformLocale The underlying platform locale.
 */
class LocaleItem(
    val platformLocale: PlatformLocale
) {

    /**
     * Resolves the tag through the shared provider, so building from a tag depends on
     * LocaleProviderHolder.
     */
    constructor(languageTag: String) : this(LocaleProviderHolder.provider.forLanguageTag(languageTag))

    val languageTag: String
        get() = platformLocale.languageTag()

    /**
     * Compares this `LocaleItem` with another object.
     *
     * @param other The object to compare this `LocaleItem` against.
     * @return `true` if the specified object is a `LocaleItem` with the same language tag,
     * `false` otherwise.
     */
    override fun equals(other: Any?): Boolean {
        // Equality ignores the backing PlatformLocale type; two items match whenever their tags
        // are equal.
        if (other == null) return false
        if (other !is LocaleItem) return false
        if (this === other) return true
        return languageTag == other.languageTag
    }

    /**
     * Returns the hash code for this `LocaleItem`.
     *
     * @return The hash code based on the `languageTag`.
     */
    override fun hashCode(): Int {
        // Uses the same tag as equals, so equal items always share a hash code.
        return languageTag.hashCode()
    }

    /**
     * Returns a string representation of this `LocaleItem`.
     *
     * @return The `languageTag`.
     */
    override fun toString(): String {
        return languageTag
    }

    companion object
}
