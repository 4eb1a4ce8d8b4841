/*
 * Runs a foreground service that shows a notification for as long as it lives and ends itself when
 * a stop broadcast arrives. onCreate posts the notification, then registers a private receiver for
 * the stop action, and onDestroy unregisters that same receiver. On receipt, the receiver passes a
 * stop flag to the notification helper to leave the foreground state and then calls stopSelf.
 */
package com.fenrivex.model.common.device.notifications

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import androidx.core.content.ContextCompat
import broadcast.BroadcastRegistry
import com.fenrivex.AppContainer
import app.notifications.NotificationHelper
import app.util.AppResources

class DeviceDownloadsNotificationsService(
        private val appResources: AppResources = AppContainer.instance.resources
) : Service() {

    /**
     * Built once per service instance, so registration and unregistration refer to the same
     * receiver object.
     */
    private val stopReceiver = ServiceStopReceiver(this)

    companion object {
        private const val NOTIFICATION_ID = 1

        private fun onStopRequested(service: DeviceDownloadsNotificationsService, serviceStopFlag: Int) {
            service.stopForegroundWithFlag(serviceStopFlag)
        }
    }

    private class ServiceStopReceiver(private val service: DeviceDownloadsNotificationsService) : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.apply {
                // Only this action shuts the service down, and it is also the only action in the
                // filter registered in onCreate.
                if (action == "STOP_DEVICE_NOTIFICATIONS_SERVICE") {
                    // A broadcast without this extra yields 2, which is passed on unchanged.
                    val serviceStopFlag = getIntExtra(
                            "SERVICE_STOP_FLAG_KEY",
                            2
                    )

                    // The foreground state is left with the given flag before stopSelf ends the
                    // service.
                    onStopRequested(service, serviceStopFlag)
                    service.stopSelf()
                }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        // The notification is posted before the receiver is registered, so a stop broadcast can
        // only arrive once the service is already in the foreground.
        startForegroundNotification()
        registerStopReceiver(this, stopReceiver)
    }

    override fun onDestroy() {
        unregisterStopReceiver(this, stopReceiver)
        super.onDestroy()
    }

    private fun stopForegroundWithFlag(serviceStopFlag: Int) {
        NotificationHelper.stopForeground(this, serviceStopFlag)
    }

    private fun startForegroundNotification() {
        val notification = NotificationHelper.foregroundBuilder(
                this, appResources
        ).build()
        NotificationHelper.startForeground(
                this, NOTIFICATION_ID, notification, NotificationHelper.channelId()
        )
    }

    private fun registerStopReceiver(context: Context, receiver: ServiceStopReceiver) {
        val filter = IntentFilter().apply { addAction("STOP_DEVICE_NOTIFICATIONS_SERVICE") }
        // Not exported, so broadcasts sent by other apps do not reach this receiver.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterStopReceiver(context: Context, receiver: ServiceStopReceiver) {
        BroadcastRegistry.getInstance(context).unregisterReceiver(receiver)
    }

}
