/*
 * Starts a suspend block, or resumes an already-created coroutine, through the context's
 * interceptor with cancellable resumption. If that start throws, the given completion is resumed
 * with the exception, which is then rethrown to the caller.
 */
package app.coroutines

import coroutineinternals.resumeCancellableWith
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException

// Reports the failure to the completion and then rethrows it
private fun resumeWithException(completion: Continuation<*>, exception: Throwable) {
    completion.resumeWithException(exception)
    throw exception
}

public fun Continuation<Unit>.resumeCoroutineSafely(fatalCompletion: Continuation<*>) {
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        resumeWithException(fatalCompletion, e)
    }
}

public fun <R, T> (suspend (R) -> T).startCoroutineCancellable(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) =
    try {
        // The coroutine is created without running, then intercepted so its first resume goes
        // through the dispatcher; onCancellation is passed along to that resume.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit),onCancellation)
    } catch (e: Throwable) {
        resumeWithException(completion, e)
    }
