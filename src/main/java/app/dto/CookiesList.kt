package app.dto

/**
 * Wrapper for a list of items that also carries cookies
 */
data class CookiesList<T>(val items: List<T>) {
	/** cookies attached to this list; not serialized */
	@Transient
	lateinit var cookies: String
}
