package app.deeplink

import app.deeplink.LinkType.*

/**
 * Check if this [LinkType] leads to a publication related screen.
 *
 * @return true if this type could lead to a publication related screen, false otherwise
 */
fun LinkType.isPublicationType(): Boolean = when (this) {
    MAGAZINES, NEWSPAPERS, NEWSPAPER_CATEGORY, MAGAZINE_RUBRIC, MAGAZINE_TOPIC, DEFAULT -> true
    else -> false
}
