/*
 * Flattens UTM and push-open events into string-keyed parameter maps, putting the caller's
 * timestamp last.
 */
package analytics.events

fun AnalyticsEvent.UtmTrackedEvent.toUtmParams(timestamp: Long): Map<String, Any> =
    mutableMapOf<String, Any>().apply {
        // Null or negative profile ids are left out; for example, -1 yields no profile_id key.
        profileId?.takeIf { it >= 0 }?.let { put("profile_id", it) }
        utmSource?.let { put("utm_source", it) }
        utmMedium?.let { put("utm_medium", it) }
        utmCampaign?.let { put("utm_campaign", it) }
        utmTerm?.let { put("utm_term", it) }
        utmContent?.let { put("utm_content", it) }
        put("timestamp", timestamp)
    }

fun AnalyticsEvent.PushNotificationOpenEvent.toPushOpenParams(timestamp: Long): Map<String, Any> =
    mutableMapOf<String, Any>().apply {
        put("document_hash", documentHash)
        if (profileId >= 0) put("profile_id", profileId)
        put("timestamp", timestamp)
    }
