/*
 * Holds the pieces every connectivity monitor shares: the system ConnectivityManager, the listener
 * list, and the last known validated, Wi-Fi and metered flags, which subclasses write through
 * protected properties. Callers build a subclass, add listeners and call start, which runs the
 * subclass's onStart hook and returns the same monitor for chaining.
 */
package app.connectivity

import android.content.Context
import android.net.ConnectivityManager

abstract class BaseConnectivityMonitor(
    private val context: Context
): ConnectivityMonitor {

    protected val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Adding the same listener twice stores it twice, and removeListener drops only one copy.
     */
    protected val listeners = mutableListOf<ConnectivityMonitor.ConnectivityListener>()

    private var validated: Boolean = false

    private var wifi: Boolean = false

    private var metered: Boolean = false

    protected var isMeteredState: Boolean
        get() = metered
        set(value) { metered = value }

    protected var isValidatedState: Boolean
        get() = validated
        set(value) { validated = value }

    protected var isWifiState: Boolean
        get() = wifi
        set(value) { wifi = value }

    protected abstract fun onStart()

    override fun addListener(listener: ConnectivityMonitor.ConnectivityListener) {
        listeners += listener
    }

    override fun removeListener(listener: ConnectivityMonitor.ConnectivityListener) {
        listeners -= listener
    }

    fun start(): BaseConnectivityMonitor = apply {
        onStart()
    }

}
