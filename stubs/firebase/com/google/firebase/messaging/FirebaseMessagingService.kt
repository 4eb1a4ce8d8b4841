// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the Firebase SDK is not
// served): only the members the app overrides. With no messaging server, a message is delivered
// by starting the service with an intent whose string extras are the message's data (as the SDK
// builds a RemoteMessage from its intent); a "token" extra alone reports a new token instead.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        if (extras != null) {
            val token = extras.getString(EXTRA_TOKEN)
            if (token != null && extras.size() == 1) {
                onNewToken(token)
            } else {
                onMessageReceived(RemoteMessage(extras))
            }
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        const val EXTRA_TOKEN = "token"
    }
}
