/*
 * Suspends until a Play services Task finishes. It returns the result, rethrows the task's
 * exception or throws CancellationException.
 */
package task.coroutine

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend  fun <T> Task<T>.await(): T {

    return awaitWithCancellation(null)
}

private suspend  fun <T> Task<T>.awaitWithCancellation(cancellationTokenSource: CancellationTokenSource?): T {

    // A finished task is answered without suspending, and its exception is checked before its
    // cancellation.
    if (isComplete) {

        val e = exception
        return when {
            e != null -> throw e
            isCanceled -> throw CancellationException("Task $this was cancelled normally.")
            else -> result
        }
    }

    return suspendCancellableCoroutine { c ->

        val listener = OnCompleteListener<T> { task ->

            when (val t = task.exception) {
                null -> when {
                    // A cancelled task cancels the waiting coroutine instead of resuming it.
                    task.isCanceled -> c.cancel()
                    else -> c.resume(task.result)
                }
                else -> c.resumeWithException(t)
            }
        }

        // DirectExecutor runs the listener on whichever thread completes the task.
        addOnCompleteListener(DirectExecutor, listener)
    }
}
