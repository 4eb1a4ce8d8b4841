package guard

import app.logging.Logger
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps a failing background component (a reporter, a listener) from failing again: the
 * throwable it hands in is logged and the object is disabled, so its later calls return at once.
 */
object CrashGuard {

    private val disabledObjects: MutableSet<Any> = Collections.newSetFromMap(ConcurrentHashMap())

    @JvmStatic
    fun isObjectDisabled(o: Any): Boolean = disabledObjects.contains(o)

    @JvmStatic
    fun handleThrowable(t: Throwable, o: Any) {
        disabledObjects.add(o)
        Logger.logError(t, "${(o as? Class<*>)?.name ?: o.javaClass.name} is disabled after a failure")
    }
}
