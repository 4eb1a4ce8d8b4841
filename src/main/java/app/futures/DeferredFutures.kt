/*
 * Adapts a coroutine Deferred to a ListenableFuture that completes with the Deferred's value,
 * failure or cancellation.
 */
package app.futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred

fun <T : Any> Deferred<T>.asListenableFuture(tag: Any? = "Deferred.asListenableFuture"): ListenableFuture<T> {
    return CallbackToFutureAdapter.getFuture { completer ->
        invokeOnCompletion { throwable ->
            if (throwable != null) {
                // Cancellation yields a cancelled future rather than a failed one; any other
                // throwable becomes the future's exception.
                when (throwable) {
                    is CancellationException -> {
                        completer.setCancelled()
                    }

                    else -> {
                        completer.setException(throwable)
                    }
                }
            } else {
                // A null throwable means a normal finish, so getCompleted can read the value.
                completer.set(getCompleted())
            }
        }
        // The returned tag serves only as the future's debug label.
        tag
    }
}
