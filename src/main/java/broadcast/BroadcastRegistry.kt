package broadcast

import android.content.BroadcastReceiver
import android.content.Context

/**
 * Registers and unregisters the app's broadcast receivers on the application context.
 */
class BroadcastRegistry private constructor(private val context: Context) {

    fun unregisterReceiver(receiver: BroadcastReceiver) {
        context.unregisterReceiver(receiver)
    }

    companion object {
        fun getInstance(context: Context) = BroadcastRegistry(context.applicationContext)
    }
}
