/*
 * Turns push message data into a posted notification inside a WorkManager job. When an image URL
 * is present, doWork asks the image loader for a bitmap and, in its callback, posts a notification
 * with the picture, or falls back to a text-only one if loading fails. Without a URL it posts the
 * text notification straight away. The companion helpers give the callback access to the worker's
 * private presenter and text method.
 */
package com.fenrivex.model.common.device.pushnotifications

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fenrivex.AppContainer
import app.core.GlideImageLoader
import app.logging.Logger
import app.notifications.DownloadNotificationManager

class ProcessPushNotificationWorker(
        context: Context,
        workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    private val imageLoader: GlideImageLoader = AppContainer.instance.imageLoader
    private val notificationPresenter: DownloadNotificationManager = AppContainer.instance.deviceNotifications

    companion object {
        private fun getNotificationPresenter(worker: ProcessPushNotificationWorker): DownloadNotificationManager {
            return worker.notificationPresenter
        }

        private fun showTextNotification(worker: ProcessPushNotificationWorker, title: String, magazineId: String, magazineTitle: String) {
            worker.showNotification(title, magazineId, magazineTitle)
        }
    }


    override fun doWork(): ListenableWorker.Result {
        // Whether this key is present decides between the image path and the text-only path.
        val magazineCoverUrl = inputData.getString("notification_image")

        if (magazineCoverUrl != null) {
            imageLoader.loadBitmap(magazineCoverUrl, -1) { bitmap ->
                if (bitmap != null) {
                    getNotificationPresenter(this).postPublicationNotification(
                            bitmap,
                            inputData.getString("notification_title") ?: "",
                            inputData.getString("document_id") ?: "",
                            inputData.getString("document_title") ?: ""
                    )
                } else {
                    Logger.warn("Notification image loading failed. Showing notification with just texts.")
                    // Same text-only notification as the branch without an image, so a broken
                    // image URL downgrades the notification instead of dropping the message.
                    showTextNotification(this, inputData.getString("notification_title") ?: "",
                            inputData.getString("document_id") ?: "",
                            inputData.getString("document_title") ?: "")
                }
            }
        } else {
            showNotification(
                    inputData.getString("notification_title") ?: "",
                    inputData.getString("document_id") ?: "",
                    inputData.getString("document_title") ?: ""
            )
        }

        // Success is returned whichever branch ran.
        return ListenableWorker.Result.success()
    }

    private fun showNotification(title: String, magazineId: String, magazineTitle: String) {
        notificationPresenter.postGroupNotification(title, magazineId, magazineTitle)
    }
}
