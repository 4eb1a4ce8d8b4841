package app.deeplink

import java.util.ArrayList
import settings.Language2

/**
 * Extract the `additional` path value
 *
 * @return the value or null if not found
 */
fun DeepLinkParams.getAdditional(): String? = pathParams["additional"]

/**
 * Collects the uri fragment and the `additional` path value, skipping missing ones.
 *
 * @return a list with the available values
 */
fun DeepLinkParams.getSlugAndAdditional(): ArrayList<String> =
    listOfNotNull(uriFragment, getAdditional())
        .let { values ->
            arrayListOf<String>().apply {
                addAll(values)
            }
        }

/**
 * Extract the `page` query value
 *
 * @return the value or null if not found or not a number
 */
fun DeepLinkParams.getPage(): Int? = queryParams["page"]?.toIntOrNull()

/**
 * Extract the blank query parameter
 *
 * @return the value or null
 */
fun DeepLinkParams.getBlankParam(): String? = queryParams[""]

/**
 * Extract the `slug` path value
 *
 * @return the value or null if not found
 */
fun DeepLinkParams.getSlug(): String? = pathParams["slug"]

/**
 * Extract the `token` path value
 *
 * @return the value or null if not found
 */
fun DeepLinkParams.getToken(): String? = pathParams["token"]

/**
 * Extract and convert the `user_id` path value to a [Long] number
 *
 * @return the value or null if not found or not a number
 */
fun DeepLinkParams.getUserId(): Long? = pathParams["user_id"]?.toLongOrNull()

/**
 * Convenience extension to check if parameters are available
 *
 * @return true if not null and link type is [LinkType.USER_EMAIL_VERIFICATION], false otherwise
 */
fun DeepLinkParams?.isUserEmailVerification(): Boolean =
    this != null && type == LinkType.USER_EMAIL_VERIFICATION

/**
 * Convenience extension to check if parameters are available
 *
 * @return true if not null and link type is [LinkType.PROFILE_EMAIL_VERIFICATION], false otherwise
 */
fun DeepLinkParams?.isProfileEmailVerification(): Boolean =
    this != null && type == LinkType.PROFILE_EMAIL_VERIFICATION

/**
 * Check if these deep link parameters need switching the user interface language, i.e. the link
 * carries a different account language and leads to a publication related screen.
 *
 * @param currentAccountLanguage the current user interface language
 * @return true if an interface language switch is necessary, false otherwise
 */
fun DeepLinkParams.needsLanguageSwitch(currentAccountLanguage: Language2): Boolean =
    accountLanguage != null && accountLanguage != currentAccountLanguage && type.isPublicationType()
