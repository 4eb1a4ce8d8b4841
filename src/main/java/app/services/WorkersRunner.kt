package app.services

import com.google.firebase.messaging.RemoteMessage

/**
 * Schedules the app's background work (implemented by app.core.PushWorkScheduler).
 */
interface WorkersRunner {
    fun scheduleTokenUpdate(pushToken: String)

    fun scheduleMessageWork(message: RemoteMessage)

    fun scheduleTranslationsUpdate()
}
