/*
 * Closes a Closeable and logs any Throwable from close instead of propagating it.
 */
package app.ui

import android.util.Log
import java.io.Closeable

@Suppress("NOTHING_TO_INLINE")
inline fun Closeable.closeQuietly(): Any {
    return try {
        this.close()
    } catch (e: Throwable) {
        Log.w(Closeable::class.java.simpleName, "Unable to close stream object: ${e.localizedMessage}")
    }
}
