/*
 * Builds the scope for main-thread work, dispatching immediately on the main dispatcher where one
 * exists.
 */
package app.lifecycle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal fun createMainScope(): CloseableCoroutineScope {
    // Falls back to an empty context when no main dispatcher is available.
    val dispatcher: CoroutineContext =
        try {
            Dispatchers.Main.immediate
        } catch (_: NotImplementedError) {
            EmptyCoroutineContext
        } catch (_: IllegalStateException) {
            EmptyCoroutineContext
        }

    // SupervisorJob keeps one failed child from cancelling its siblings, while close cancels them
    // all.
    return CloseableCoroutineScope(coroutineContext = dispatcher + SupervisorJob())
}
