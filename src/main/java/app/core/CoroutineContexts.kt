/*
 * Open holder of IO and UI coroutine contexts, defaulting to the IO and Main dispatchers.
 */
package app.core

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

open class CoroutineContexts(
    private val ioContext: CoroutineContext = Dispatchers.IO,
    private val uiContext: CoroutineContext = Dispatchers.Main
)
