/*
 * Queues WorkManager jobs for push-token updates, incoming push messages and periodic translation
 * refreshes. Every job needs a connected network. Each method first cancels work under a tag and
 * then enqueues new work under that same tag, so repeated calls replace pending work instead of
 * adding to it.
 */
package app.core

import app.services.WorkersRunner
import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import com.fenrivex.model.common.device.pushnotifications.ProcessPushNotificationWorker
import com.fenrivex.model.common.device.pushnotifications.SaveNewReleasedMagazineWorker
import com.fenrivex.model.common.device.pushnotifications.UpdatePushTokenWorker
import com.fenrivex.model.common.device.translations.UpdateTranslationsWorker
import java.util.concurrent.TimeUnit

class PushWorkScheduler(private val context: Context) : WorkersRunner {

    /**
     * Copies six known keys from the message payload into worker input; a missing key becomes an
     * empty string, so workers never get null for these keys, and other keys are dropped.
     */
    private fun buildWorkData(data: Map<String, String>): Data {
        return Data.Builder()
            .putString("document_id", data.get("document_id").orEmpty())
            .putString("document_title", data.get("document_title").orEmpty())
            .putString("notification_title", data.get("notification_title").orEmpty())
            .putString("notification_image", data.get("notification_image").orEmpty())
            .putString("profile_id", data.get("profile_id").orEmpty())
            .putString("released_at_ms", data.get("released_at_ms").orEmpty())
            .build()
    }

    /**
     * Cancelling first leaves only the most recent token pending; calling this twice quickly keeps
     * just the second token's request.
     */
    override fun scheduleTokenUpdate(pushToken: String) {
        WorkManager.getInstance(context).cancelAllWorkByTag("UpdatePushTokenWorkerTag")
        val constrains = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val data = Data.Builder().putString("push_token", pushToken).build()
        val work = OneTimeWorkRequest.Builder(UpdatePushTokenWorker::class.java)
            .setConstraints(constrains)
            .setInputData(data)
            .addTag("UpdatePushTokenWorkerTag")
            .build()
        WorkManager.getInstance(context).enqueue(work)
    }

    override fun scheduleMessageWork(message: RemoteMessage) {
        // The key is the payload map's hash, so two deliveries with identical data get the same
        // per-message tags and the second cancels the first's pending work.
        val messageKey = message.data.hashCode()
        //Ensure no duplicate have been queue
        WorkManager.getInstance(context).cancelAllWorkByTag("ProcessPushNotificationTag_$messageKey")
        // Both per-message tags are cleared so a repeated message replaces the work of its earlier
        // copy instead of running next to it.
        WorkManager.getInstance(context).cancelAllWorkByTag("SaveFollowedPublicationTag_$messageKey")

        val constrains = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        val data = buildWorkData(message.data)

        val workPushNotification = OneTimeWorkRequest.Builder(ProcessPushNotificationWorker::class.java)
            .setConstraints(constrains)
            .setInputData(data)
            .addTag("ProcessPushNotificationTag")
            .addTag("ProcessPushNotificationTag_$messageKey")
            .build()

        // This worker gets the same input data and constraints as the notification worker, but
        // runs as an independent request with no ordering between the two.
        val workSaveFollowedMagazine = OneTimeWorkRequest.Builder(SaveNewReleasedMagazineWorker::class.java)
            .setConstraints(constrains)
            .setInputData(data)
            .addTag("SaveFollowedPublicationTag")
            .addTag("SaveFollowedPublicationTag_$messageKey")
            .build()

        WorkManager.getInstance(context).enqueue(workPushNotification)
        WorkManager.getInstance(context).enqueue(workSaveFollowedMagazine)
    }

    /**
     * A plain enqueue of periodic work would start a second chain on every call, so the earlier
     * chain is cancelled first; the first run comes thirty minutes after scheduling, then roughly
     * every thirty minutes.
     */
    override fun scheduleTranslationsUpdate() {
        WorkManager.getInstance(context).cancelAllWorkByTag("UpdateTranslationsWorkerTag")

        val constrains = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val work =
            PeriodicWorkRequest.Builder(UpdateTranslationsWorker::class.java, 30L, TimeUnit.MINUTES)
                .setInitialDelay(30L, TimeUnit.MINUTES)
                .setConstraints(constrains)
                .addTag("UpdateTranslationsWorkerTag")
                .build()
        WorkManager.getInstance(context).enqueue(work)
    }
}
