package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

import app.dispatch.d_2

import kotlin.jvm.JvmField
import kotlin.jvm.JvmName
import kotlin.jvm.JvmOverloads

@Volatile
private var choreographer: Choreographer? = null

// Dispatcher on the main looper, or null if it could not be created.
@JvmField
internal val main: MainDispatcher? =
    runCatching { d_2(Looper.getMainLooper().createHandler(async = true)) }.getOrNull()

/*
 * Async handlers come from Handler.createAsync on API 28+, otherwise from the hidden
 * (Looper, Callback, boolean) constructor; a plain Handler is used if that constructor is missing.
 */
internal fun Looper.createHandler(async: Boolean): Handler {
    return when {
        !async -> Handler(this)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
            Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, this) as Handler
        else -> {
            val constructor = try {
                Handler::class.java
                    .getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.java
                    )
            } catch (e: NoSuchMethodException) {
                // Returns from createHandler at once, so the result on this path is not async.
                return Handler(this)
            }
            // No callback, with true as the async flag.
            constructor.newInstance(this, null, true)
        }
    }
}

/**
 * The dispatcher name defaults to null.
 */
@JvmName("from")
@JvmOverloads
internal fun Handler.from(name: String? = null): MainDispatcher = d_2(this, name)
