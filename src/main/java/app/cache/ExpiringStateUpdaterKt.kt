/*
 * Replaces label2 in the stored data and restarts the timer; any failure, including having no
 * stored data, is only logged.
 */
package app.cache

import app.logging.Logger

/**
 *        Extension functions for expiring state
 */
fun <T> ExpiringState<T>.updateActionRequired(
    actionRequired: String?
) {
    try {
        update(getData().copy(label2 = actionRequired))
    } catch (t: Throwable) {
        Logger.log("Unable to update action required. Reason: $t")
    }
}
