package app.dispatch

import android.os.Build

import kotlinx.coroutines.CoroutineExceptionHandler

import java.lang.reflect.Method
import java.lang.reflect.Modifier

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * A coroutine context element registered under the key CoroutineExceptionHandler.
 */
internal class AndroidExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    @Volatile
    private var _preHandler: Any? = this // this until looked up, then the Method or null

    private fun findPreHandler(): Method? {
        val value = _preHandler
        // A value other than this means the lookup already ran; a cached null means it failed and
        // is not retried.
        if (value !== this) {
            return value as Method?
        } else {
            /*
             * Look up the hidden public static Thread.getUncaughtExceptionPreHandler() once;
             * any failure is cached as null.
             */
            return Thread::class.java
                .runCatching { getDeclaredMethod("getUncaughtExceptionPreHandler") }
                .getOrNull()
                ?.takeIf {
                    Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers)
                }
                .also { _preHandler = it }
        }
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only on API levels 26 and 27 is the exception passed on to the platform's pre-handler.
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) {
            return
        }

        // The pre-handler may be null or of another type; in either case the exception is not
        // passed on.
        when (val handler = findPreHandler()?.invoke(null)) {
            is Thread.UncaughtExceptionHandler -> handler
            else -> null
        }?.uncaughtException(Thread.currentThread(), exception)
    }
}
