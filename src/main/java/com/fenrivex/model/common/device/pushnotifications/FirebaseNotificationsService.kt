package com.fenrivex.model.common.device.pushnotifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fenrivex.AppContainer
import workers.WorkersRunner

/**
 * Does no work itself: each incoming message and each refreshed token is handed to WorkersRunner.
 */
class FirebaseNotificationsService(
        private val workersRunner: WorkersRunner = AppContainer.get().workersRunner
) : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        workersRunner.enqueueMessage(message)
    }

    override fun onNewToken(token: String) {
        workersRunner.enqueueTokenUpdate(token)
    }

}
