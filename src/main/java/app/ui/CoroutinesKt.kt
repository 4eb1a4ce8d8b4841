package app.ui

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Launches [block], passing any exception other than a cancellation to [onError].
 * [onFinally] is invoked when the block is cancelled.
 */
fun CoroutineScope.launchSafely(
    onError: suspend (e: Exception) -> Unit,
    onFinally: (() -> Unit)? = null,
    block: suspend () -> Unit
): Job {
    // Only Exception is caught; a cancellation is swallowed, so onFinally runs only on
    // cancellation, not on normal completion or error.
    return this.launch {
        try {
            block()
        } catch (e: Exception) {
            if (e !is CancellationException) {
                onError(e)
            } else {
                onFinally?.invoke()
            }
        }
    }
}

/**
 * Launches a coroutine that locks the provided [mutex] before running [block] and
 * unlocks it once the block returns or throws.
 */
fun CoroutineScope.launchWithMutex(
    mutex: Mutex,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job {
    return this.launch(context, start) {
        // Locking happens inside the new coroutine, so the caller never waits; if cancelled while
        // waiting here, the try is never entered and nothing is unlocked.
        mutex.lock()
        try {
            block()
        } finally {
            mutex.unlock()
        }
    }
}
