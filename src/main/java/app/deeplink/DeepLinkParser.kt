/*
 * Turns a deep link string into the pieces that DeepLinkParams holds: a link type, an optional
 * account language, path and query maps, and the fragment. Each public method re-parses the link
 * with java.net.URI, so a malformed link makes any of them throw URISyntaxException. Path segments
 * come from splitPath, and getLinkType classifies them by matching marker words at fixed distances
 * from the end. getPathParams then needs that type, because each type reads its values from
 * different tail positions.
 */
package app.deeplink

import app.deeplink.LinkType.*
import java.net.URI
import settings.Language2

object DeepLinkParser {

    /**
     * Gets a map of path parameters for the given deep link.
     *
     * @param link, deep link provided as string
     * @param type, link type of the deep link as a key to get the path parameters
     *
     * @return a map of path parameters
     */
    fun getPathParams(link: String, type: LinkType): Map<String, String> {
        // An opaque URI or an empty path yields no segments, which also keeps the last() call in
        // putToken from running on an empty list.
        val splitPath: List<String> = link.splitPath()
        // early exit if no path is available
        if (splitPath.isEmpty()) return emptyMap()

        return splitPath
            .let { path ->
                mutableMapOf<String, String>()
                    .apply {
                        // Slug, token and user id are taken by position from the end. For example,
                        // the READ path [.., "issue", "my-slug", "read"] stores slug = "my-slug".
                        when (type) {
                            VIEW_LATEST, READ_LATEST -> {
                                // For [.., "magazine", "my-slug", "view-latest"] this stores slug
                                // "my-slug", and putAdditional then stores the last segment, here
                                // "view-latest".
                                putSlugBeforeLast(path)
                                putAdditional(path)
                            }

                            MAGAZINE_TOPIC,
                            MAGAZINE_RUBRIC,
                            NEWSPAPER_CATEGORY,
                            PUBLICATION_GROUP,
                            SINGLE_ISSUE -> {
                                // The slug is the last segment. For NEWSPAPER_CATEGORY that is the
                                // segment after "categories" or "kategorien".
                                putSlug(path)
                            }

                            READ -> {
                                putSlugBeforeLast(path)
                            }

                            USER_EMAIL_VERIFICATION -> {
                                // For [.., "email", "verify", "42", "abc"] this stores user_id
                                // "42" and token "abc".
                                putUserIdAndToken(path)
                            }

                            PROFILE_EMAIL_VERIFICATION, CHANGE_EMAIL -> {
                                putToken(path)
                            }

                            else -> Unit
                        }
                    }
                    .toMap()
            }
    }

    /**
     * Gets a map of query parameters for the given deep link.
     *
     * @param link, deep link provided as string
     *
     * @return a Map of key value pairs for the query parameters
     */
    fun getQueryParams(link: String): Map<String, String> = link.splitQuery()
        .let { queryParams ->
            mutableMapOf<String, String>().also { resultMap ->
                queryParams.forEach { keyValue ->
                    val key: String = keyValue.substringBefore('=')
                    // A part with no '=' gets the whole part as both key and value, because
                    // substringBefore and substringAfter return the input when the delimiter is
                    // missing. "a=b=c" gives key "a" and value "b=c".
                    val value: String = keyValue.substringAfter('=')
                    // Entries with a blank key or value, such as "page=", are dropped. For a
                    // repeated key, the later value replaces the earlier one.
                    if (key.isNotBlank() && value.isNotBlank()) {
                        resultMap[key] = value
                    }
                }
            }.toMap()
        }

    /**
     * The first matching check wins, so the order matters. For example, ["newspaper", "magazine"]
     * ends in "magazine" and becomes MAGAZINES before the PUBLICATION_GROUP check, which would
     * also match it, is reached.
     */
    fun getLinkType(link: String): LinkType = link.splitPath().let { pathSegments ->
        when {
            pathSegments.isReadPath() -> READ
            pathSegments.isIssuePath() -> SINGLE_ISSUE
            pathSegments.isMagazinesPath() -> MAGAZINES
            pathSegments.isNewspapersPath() -> NEWSPAPERS
            pathSegments.isMagazineRubricPath() -> MAGAZINE_RUBRIC
            pathSegments.isMagazineTopicPath() -> MAGAZINE_TOPIC
            pathSegments.isNewspaperCategoryPath() -> NEWSPAPER_CATEGORY
            pathSegments.isPublicationGroupPath() -> PUBLICATION_GROUP
            pathSegments.isReadLatestPath() -> READ_LATEST
            pathSegments.isViewLatestPath() -> VIEW_LATEST
            pathSegments.isMyKioskPath() -> MY_KIOSK
            pathSegments.isSearchPath() -> SEARCH
            pathSegments.isUserEmailVerificationPath() -> USER_EMAIL_VERIFICATION
            pathSegments.isProfileEmailVerificationPath() -> PROFILE_EMAIL_VERIFICATION
            pathSegments.isChangeEmailPath() -> CHANGE_EMAIL
            else -> DEFAULT
        }
    }

    /**
     * Returns null when the link has no '#' part.
     */
    fun getFragment(link: String): String? = URI(link).fragment

    /**
     * Uses the second path segment, so "/x/en/..." passes "en" to Language2.fromCodeOrNull. With
     * fewer than two segments the result is null.
     */
    fun getAccountLanguage(link: String): Language2? = link.splitPath()
        .let { pathSegments ->
            if (pathSegments.size >= 2) {
                Language2.fromCodeOrNull(pathSegments[1])
            } else {
                null
            }
        }

    // region deep link parsing helper
    private fun String.splitPath(): List<String> = URI(this).path?.let {
        // Drops everything up to the first '/' and removes empty segments, so "/de//magazine/"
        // becomes ["de", "magazine"].
        it.substringAfter('/')
            .split('/')
            .filter { segment -> segment.isNotEmpty() }
    }.orEmpty()

    private fun String.splitQuery(): List<String> = URI(this).query?.let {
        it.split('&')
            .filter { parameter -> parameter.isNotEmpty() }
    }.orEmpty()

    private fun MutableMap<String, String>.putSlug(pathSegments: List<String>) {
        if (pathSegments.isNotEmpty() && pathSegments.last().isNotBlank()) {
            this["slug"] = pathSegments.last()
        }
    }

    private fun MutableMap<String, String>.putSlugBeforeLast(pathSegments: List<String>) {
        // getOrNull covers paths with a single segment, where index size - 2 is -1.
        pathSegments.getOrNull(index = pathSegments.size - 2)
            ?.let {
                if (it.isNotBlank()) {
                    put("slug", it)
                }
            }
    }

    private fun MutableMap<String, String>.putToken(pathSegments: List<String>) {
        // Can take last() without a guard only because getPathParams has already returned early on
        // an empty list.
        pathSegments.last()
            .let {
                if (it.isNotBlank()) {
                    put("token", it)
                }
            }
    }

    private fun MutableMap<String, String>.putUserIdAndToken(pathSegments: List<String>) {
        // This needs at least two segments. Otherwise nothing is stored.
        if (pathSegments.size - 2 !in pathSegments.indices) {
            return
        }
        pathSegments.run {
            elementAt(index = size - 2) to elementAt(index = size - 1)
        }.run {
            // check user id and token are present
            if (first.isBlank() || second.isBlank()) {
                // If either value is blank, neither key is written, so user_id and token are
                // always present together or both absent.
                return@putUserIdAndToken
            }

            put("user_id", first)
            put("token", second)
        }
    }

    private fun MutableMap<String, String>.putAdditional(pathSegments: List<String>) {
        pathSegments.run {
            if (isNotEmpty() && last().isNotBlank()) {
                put("additional", pathSegments.last())
            }
        }
    }
    // endregion deep link parsing helper

    // region link type detection helper
    private fun List<String>.isReadLatestPath(): Boolean {
        // Needs a "magazine", "magazin", "newspaper" or "zeitung" segment two places before the
        // final "read-latest", such as [.., "magazine", "slug", "read-latest"].
        val index = size - 3
        return index in indices &&
            this[index].isMagazineOrNewspaper() && last().isReadLatestSegment()
    }

    private fun String.isReadLatestSegment(): Boolean = this == "read-latest"

    private fun List<String>.isViewLatestPath(): Boolean {
        val index = size - 3
        return index in indices &&
            this[index].isMagazineOrNewspaper() && last().isViewLatestSegment()
    }

    private fun String.isViewLatestSegment(): Boolean = this == "view-latest"

    private fun List<String>.isReadPath(): Boolean {
        // Matches [.., "issue" or "ausgabe", slug, "read" or "lesen"].
        val index = size - 3
        return index in indices &&
            this[index].isIssueSegment() && last().isReadSegment()
    }

    private fun String.isReadSegment(): Boolean = this == "read" || this == "lesen"

    /**
     * Counts as a rubric when at most two segments follow "rubrics". For example, ["magazines",
     * "rubrics", "sport"] has index 1 and lastIndex 2, a difference of 1.
     */
    private fun List<String>.isMagazineRubricPath(): Boolean = indexOfRubrics()
        .let { rubricsStringIndex ->
            rubricsStringIndex.isRubricsAt(this) &&
                lastIndex - rubricsStringIndex <= 2
        }

    /**
     * Counts as a topic when more than two segments follow "rubrics". For example, ["magazines",
     * "rubrics", "a", "b", "c"] has a difference of 3.
     */
    private fun List<String>.isMagazineTopicPath(): Boolean = indexOfRubrics()
        .let { rubricsStringIndex ->
            rubricsStringIndex.isRubricsAt(this) &&
                lastIndex - rubricsStringIndex > 2
        }

    /**
     * The receiver is the index of the "rubrics" segment. The segment just before it must be
     * "magazines" or "magazine", and a -1 index from indexOfRubrics fails the range check.
     */
    private fun Int.isRubricsAt(segments: List<String>): Boolean {
        val languageIndex = this - 1
        if (this !in segments.indices || languageIndex !in segments.indices) {
            return false
        }
        return segments[languageIndex].isMagazinesSegment() && segments[this].isRubricsSegment()
    }

    /**
     * Returns the index of the first "rubrics" or "rubriken" segment, or -1 when there is none.
     */
    private fun List<String>.indexOfRubrics(): Int {
        val rubricSegment: String? = find { pathSegment -> pathSegment.isRubricsSegment() }
        return rubricSegment?.let { indexOf(it) } ?: -1
    }

    private fun String.isRubricsSegment(): Boolean = this == "rubrics" || this == "rubriken"

    private fun List<String>.isNewspaperCategoryPath(): Boolean {
        val index = size - 3
        // Matches [.., "newspapers", "categories" or "kategorien", slug].
        return index in indices &&
            this[index].isNewspapersSegment() && this[size - 2].isCategorySegment()
    }

    private fun List<String>.isIssuePath(): Boolean {
        val index = size - 2
        // Matches any path whose second-to-last segment is "issue" or "ausgabe".
        return index in indices && this[index].isIssueSegment()
    }

    private fun List<String>.isPublicationGroupPath(): Boolean {
        val index = size - 2
        return index in indices && this[index].isMagazineOrNewspaper()
    }

    private fun List<String>.isMagazinesPath(): Boolean =
        isNotEmpty() && last().isMagazinesSegment()

    /**
     * "magazine" matches here and in isMagazineSegment, so a path ending in "magazine" is
     * classified as MAGAZINES.
     */
    private fun String.isMagazinesSegment(): Boolean = this == "magazines" || this == "magazine"

    private fun String.isMagazineOrNewspaper(): Boolean = isMagazineSegment() || isNewspaperSegment()

    private fun String.isMagazineSegment(): Boolean = this == "magazine" || this == "magazin"

    private fun List<String>.isNewspapersPath(): Boolean = isNotEmpty() && last().isNewspapersSegment()

    private fun String.isNewspapersSegment(): Boolean = this == "newspapers"

    private fun String.isNewspaperSegment(): Boolean = this == "newspaper" || this == "zeitung"

    private fun String.isIssueSegment(): Boolean = this == "issue" || this == "ausgabe"

    private fun String.isCategorySegment(): Boolean = this == "categories" || this == "kategorien"

    private fun List<String>.isMyKioskPath(): Boolean = isNotEmpty() && last().isMyKioskSegment()

    private fun String.isMyKioskSegment(): Boolean = this == "mykiosk"

    private fun List<String>.isSearchPath(): Boolean = isNotEmpty() && last().isSearchSegment()

    private fun String.isSearchSegment(): Boolean = this == "search"

    private fun List<String>.isUserEmailVerificationPath(): Boolean {
        // Needs at least four segments: [.., "email", "verify", user id, token].
        val startIndex = size - 4
        return startIndex in indices &&
            this[startIndex].isEmailSegment() &&
            this[size - 3].isVerifySegment()
    }

    private fun List<String>.isProfileEmailVerificationPath(): Boolean {
        // Matches [.., "email", "profile", "change", token].
        val startIndex = size - 4
        return startIndex in indices &&
            this[startIndex].isEmailSegment() &&
            this[size - 3].isProfileSegment() &&
            this[size - 2].isChangeSegment()
    }

    private fun List<String>.isChangeEmailPath(): Boolean {
        // Matches [.., "email", "change", token]. A profile path fails here because its
        // third-to-last segment is "profile", not "email".
        val startIndex = size - 3
        return startIndex in indices &&
            this[startIndex].isEmailSegment() &&
            this[size - 2].isChangeSegment()
    }

    private fun String.isEmailSegment(): Boolean = this == "email"

    private fun String.isVerifySegment(): Boolean = this == "verify"

    private fun String.isProfileSegment(): Boolean = this == "profile"

    private fun String.isChangeSegment(): Boolean = this == "change"
    // endregion link type detection helper
}
