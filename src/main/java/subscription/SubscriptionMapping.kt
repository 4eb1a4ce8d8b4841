/*
 * Maps a server Subscription to SubscriptionViewData for display. Both dates are shifted from UTC
 * to the device zone, and the raw status goes through toSubscriptionStatus. statusToKey gives one
 * string key per status.
 */
package subscription

import com.fenrivex.model.common.data.Subscription
import com.fenrivex.model.common.data.SubscriptionStatus
import com.fenrivex.model.common.data.toSubscriptionStatus
import app.logging.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

// Converts a UTC server timestamp to the device's time zone; returns the input unchanged if it cannot be parsed.
fun convertUtcToLocal(dateString: String): String {
    var convertedDate: String = dateString
    // New formatters are built on every call, so no SimpleDateFormat instance is shared between
    // calls or threads. Both use the same pattern, so only the zone differs.
    val utcDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    val localDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply {
        timeZone = TimeZone.getDefault()
    }

    try {
        val date = utcDateFormat.parse(dateString)
        // For example, a time of 12:00:00 becomes 14:00:00 when the device zone is UTC+2, and the
        // day rolls over when the shift crosses midnight.
        convertedDate = localDateFormat.format(date)
    } catch (e: ParseException) {
        Logger.logError(
            e,
            "Unable to convert Subscription UTC time to Local one. Falling back to use original server time. Probably time format was changed on the server."
        )
    }
    return convertedDate
}

/**
 * The when is exhaustive over four statuses. NON_RENEWING maps to the cancelled key and CANCELLED
 * to the inactive key.
 */
fun SubscriptionStatus.statusToKey(): String {
    return when (this) {
        SubscriptionStatus.IN_TRIAL -> "subscription_trial_status"
        SubscriptionStatus.ACTIVE -> "subscription_active_status"
        SubscriptionStatus.NON_RENEWING -> "subscription_cancelled_status"
        SubscriptionStatus.CANCELLED -> "subscription_inactive_status"
    }
}

/**
 * Only the two date fields are transformed; id, name and paymentMethod pass through unchanged.
 */
fun Subscription.toViewData() = SubscriptionViewData(
    id = id,
    name = name,
    status = status.toSubscriptionStatus(),
    startDate = convertUtcToLocal(this.startDate),
    currentTermEnd = convertUtcToLocal(currentTermEnd),
    paymentMethod = paymentMethod
)
