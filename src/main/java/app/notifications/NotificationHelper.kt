package app.notifications

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppResources
import com.fenrivex.model.common.device.notifications.DeviceDownloadsNotificationsService

/**
 * The download summary while downloads run is the ongoing notification of
 * [DeviceDownloadsNotificationsService], a foreground service that keeps the app alive until the
 * downloads end. Its notification id is the summary's, so the summary replaces its content.
 */
object NotificationHelper {

    private const val CHANNEL_ID_DOWNLOADS = "com.fenrivex.news.DownloadsChannel"
    private const val ACTION_STOP_SERVICE = "STOP_DEVICE_NOTIFICATIONS_SERVICE"
    private const val EXTRA_SERVICE_STOP_FLAG = "SERVICE_STOP_FLAG_KEY"

    fun channelId(): String = CHANNEL_ID_DOWNLOADS

    fun applyDownloadingState(builder: NotificationCompat.Builder, isDownloading: Boolean) {
        builder.setSmallIcon(
            if (isDownloading) android.R.drawable.stat_sys_download
            else android.R.drawable.stat_sys_download_done
        )
        builder.setOngoing(isDownloading)
    }

    /** Starts the foreground service that holds the summary while downloads run. */
    fun cancelSummaryNotification(context: Context) {
        ContextCompat.startForegroundService(
            context,
            Intent(context, DeviceDownloadsNotificationsService::class.java)
        )
    }

    /** Asks the foreground service to leave the foreground with [serviceStopFlag] and stop. */
    fun stopForegroundService(context: Context, serviceStopFlag: Int) {
        context.sendBroadcast(
            Intent(ACTION_STOP_SERVICE)
                .setPackage(context.packageName)
                .putExtra(EXTRA_SERVICE_STOP_FLAG, serviceStopFlag)
        )
    }

    fun foregroundBuilder(context: Context, appResources: AppResources): NotificationCompat.Builder =
        NotificationCompat.Builder(context, CHANNEL_ID_DOWNLOADS).apply {
            applyDownloadingState(this, true)
            setGroup(CHANNEL_ID_DOWNLOADS)
            setGroupSummary(true)
            setContentText(appResources.getString(TranslationNames[StringKey.notifications_downloads_summary_preparing_message]))
        }

    fun startForeground(service: Service, id: Int, notification: Notification, channelId: String) {
        // The notification is built on channelId; the service type is the one a download runs as.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0
        ServiceCompat.startForeground(service, id, notification, type)
    }

    fun stopForeground(service: Service, serviceStopFlag: Int) {
        ServiceCompat.stopForeground(service, serviceStopFlag)
    }
}
