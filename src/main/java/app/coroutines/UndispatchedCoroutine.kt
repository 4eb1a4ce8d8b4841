@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import coroutinecore.CompletionFailure
import coroutinecore.UndecidedResult
import coroutineinternals.SuspendableScope
import coroutineinternals.ThreadContextUpdater
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.TimeoutCancellationException

public fun <R, T> (suspend (R) -> T).startCoroutineUndispatched(
    receiver: R, completion: Continuation<T>
) {
    // Debug probes see the completion here; everything below resumes probeCompletion rather than
    // completion.
    probeCoroutineCreated(completion).let { probeCompletion ->
        val result = try {
            val context = completion.context
            // Install the completion's thread context while the block runs
            val oldState = ThreadContextUpdater.update(context, null)
            try {
                // Runs the block inline on the calling thread with no dispatch; it returns
                // COROUTINE_SUSPENDED if the block suspended.
                startCoroutineUninterceptedOrReturn(receiver, probeCompletion)
            } finally {
                // Restored even when the block throws, so the caller's thread context is always
                // put back.
                ThreadContextUpdater.restore(context, oldState)
            }
        } catch (e: Throwable) {
            probeCompletion.resumeWithException(e)
            // Return here so the completion is not resumed a second time below.
            return
        }
        // On suspension, the block resumes probeCompletion itself when it finishes.
        if (result !== COROUTINE_SUSPENDED) {
            probeCompletion.resumeWith(Result.success(result as T))
        }
    }
}

public fun <T, R> SuspendableScope<T>.awaitUndispatched(
    receiver: R, block: suspend (R) -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // Emulating the try { block() } on the call side
        CompletionFailure(e)
    }
    if (result === COROUTINE_SUSPENDED) {
        // The block suspended; it will complete this scope when it resumes
        return COROUTINE_SUSPENDED
    }
    // We got the result.
    val type = processResult(result as T)
    // An UNDECIDED outcome means the scope is not final yet, so the caller suspends instead of
    // returning.
    if (type === UndecidedResult.UNDECIDED)
        return COROUTINE_SUSPENDED
    // Either we got completed state or a local failure, process it locally
    if (type is CompletionFailure)
        throw type.cause
    return UndecidedResult.unwrap(type)
}

public fun <T, R> SuspendableScope<T>.awaitUndispatchedWithTimeout(
    receiver: R, block: suspend (R) -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletionFailure(e)
    }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    // Result is ready -- check the state
    val type = processResult(result as T)
    if (type === UndecidedResult.UNDECIDED)
        return COROUTINE_SUSPENDED
    if (type is CompletionFailure) {
        // We got our exception -- it may be our own timeout, which needs special handling.
        val exception = type.cause
        if (exception is TimeoutCancellationException && exception.coroutine === this) {
            // It was us that timed out: rethrow the block's own failure or return its result.
            if (result is CompletionFailure)
                throw result.cause
            return result
        } else {
            // Any other failure is rethrown
            throw exception
        }
    }
    return UndecidedResult.unwrap(type)
}
