/*
 * Abstract main-thread coroutine dispatcher supporting delays; subclasses must supply an immediate
 * variant through asImmediate.
 */
package app.dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
abstract class MainDispatcher : MainCoroutineDispatcher(), Delay {
    abstract fun asImmediate(): MainDispatcher
}
