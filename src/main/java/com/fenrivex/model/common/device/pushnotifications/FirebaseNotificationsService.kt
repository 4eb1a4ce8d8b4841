/*
 * Receives Firebase Cloud Messaging callbacks and does no work inline: each incoming message and
 * each new token is handed to the workers runner to be scheduled as background work.
 */
package com.fenrivex.model.common.device.pushnotifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fenrivex.AppContainer
import app.services.WorkersRunner

class FirebaseNotificationsService(
        private val workersRunner: WorkersRunner = AppContainer.instance.workersRunner
) : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        workersRunner.scheduleMessageWork(message)
    }

    override fun onNewToken(token: String) {
        workersRunner.scheduleTokenUpdate(token)
    }

}
