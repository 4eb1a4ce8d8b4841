package app.intents

import android.app.PendingIntent

object PendingIntentFlags {

    /** Adds FLAG_IMMUTABLE, which Android 12 and later require on every PendingIntent. */
    fun withImmutable(flags: Int): Int = flags or PendingIntent.FLAG_IMMUTABLE
}
