package app.notifications

import android.app.Notification

/**
 * One item of a batch that DownloadNotificationManager posts: the group summary or one download's
 * own notification.
 */
sealed class DeviceNotification

class SummaryNotification(
    val notifications: Map<Int, Notification>,
    val isDownloading: Boolean,
    val isError: Boolean,
    val isSuccess: Boolean
) : DeviceNotification()

class SingleNotification(val id: Int, val notification: Notification) : DeviceNotification()
