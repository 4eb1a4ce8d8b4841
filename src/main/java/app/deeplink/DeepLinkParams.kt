package app.deeplink

import java.io.Serializable
import settings.Language2

/**
 * Deep link parameters containing
 *
 * @param type the type of the deep link, determined by parsing the deep link
 * @param accountLanguage the account language read from the deep link path, if present
 * @param pathParams a Map of path parameters (e.g. `token`, `slug`, `additional`, ...), parsed from the deep link
 * @param queryParams a Map of query parameters (e.g. `page`, ...), parsed from the deep link
 * @param uriFragment stores the fragment of the uri, stored as is
 */
data class DeepLinkParams private constructor(
    val type: LinkType,
    val accountLanguage: Language2?,
    val pathParams: Map<String, String>,
    val queryParams: Map<String, String>,
    val uriFragment: String?,
) : Serializable {
    companion object {
        /**
         * Parses the deep link to extract link type, path or query parameters.
         */
        fun parse(link: String): DeepLinkParams {
            val linkType = DeepLinkParser.getLinkType(link)
            val accountLanguage: Language2? = DeepLinkParser.getAccountLanguage(link)
            val pathParams: Map<String, String> = DeepLinkParser.getPathParams(link, linkType)
            val queryParams: Map<String, String> = DeepLinkParser.getQueryParams(link)
            val uriFragment: String? = DeepLinkParser.getFragment(link)

            return DeepLinkParams(
                type = linkType,
                accountLanguage = accountLanguage,
                pathParams = pathParams,
                queryParams = queryParams,
                uriFragment = uriFragment,
            )
        }
    }
}
