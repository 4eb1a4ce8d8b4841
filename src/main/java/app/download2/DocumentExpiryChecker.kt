package app.download2

import com.fenrivex.model.common.data.DownloadedDocument
import java.util.concurrent.TimeUnit

/**
 * Checks document expiration parameters and returns appropriate boolean responses.
 */
object DocumentExpiryChecker {

    /**
     * Checks if the passed document is expired.
     *
     * @param document         document to be checked for expiration.
     * @return                 if the passed document is expired.
     */
    fun isExpired(document: DownloadedDocument): Boolean =
            isOlderThanThirtyDays(document)

    /**
     * Checks if the passed document is older than thirty days.
     *
     * @param document         document to be checked of being older than a certain number of days.
     * @return                 if the passed document is older than a certain number of days.
     */
    private fun isOlderThanThirtyDays(document: DownloadedDocument): Boolean =
            (System.currentTimeMillis() - document.fileDownloadTimestamp) >=
                    TimeUnit.DAYS.toMillis(30)
}
