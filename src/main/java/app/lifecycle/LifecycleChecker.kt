package app.lifecycle

/**
 * Tells a listener when the app comes to the foreground (com.fenrivex.common.lifecycle.AppLifecycleChecker).
 */
interface LifecycleChecker {

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    interface Listener {
        fun onForeground()
    }
}
