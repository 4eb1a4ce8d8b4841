/*
 * Tracks whether the active network is validated for internet, uses Wi-Fi and is metered, using
 * framework network callbacks. onStart seeds the cached flags from the active network, then
 * registers a callback for internet-capable cellular or Wi-Fi networks and a
 * default-network-active listener. Each event is reduced to the active network's capabilities and
 * passed to handleNetworkCapabilitiesChanged, which rewrites all three flags and notifies on the
 * main thread only when the validated flag flips. The isX queries prefer live capabilities and
 * fall back to the cached flags.
 */
package app.connectivity

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper

@TargetApi(Build.VERSION_CODES.M)
class NetworkCallbackMonitor(
    context: Context
): BaseConnectivityMonitor(context) {

    /**
     * Listener callbacks are posted here so they run on the main thread, whatever thread the
     * framework calls back on.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    private fun NetworkCapabilities?.hasWifiTransport(): Boolean {
        return this?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
    }

    /**
     * Listeners receive the validated flag as read when the posted block runs, not when it was
     * posted.
     */
    private fun notifyListenersAsync() {
        handler.post {
            listeners.forEach {
                it.onConnectivityChanged(isValidatedState)
            }
        }
    }

    private fun NetworkCapabilities?.updateState() {
        isValidatedState = hasValidatedCapability()
        isWifiState = hasWifiTransport()
        isMeteredState = hasMeteredCapability()
    }

    private fun getActiveCapabilities(): NetworkCapabilities? {
        return connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
    }

    private val onNetworkActiveListener = ConnectivityManager.OnNetworkActiveListener {
        connectivityManager.activeNetwork?.let { active ->
            connectivityManager
                .getNetworkCapabilities(active)
                .handleNetworkCapabilitiesChanged()
        }
    }

    private val networkCallback = object: ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            network.handleAvailable()
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // Changes on other networks are ignored so the flags keep describing the active
            // network.
            if (network == connectivityManager.activeNetwork) {
                networkCapabilities.handleNetworkCapabilitiesChanged()
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            network.handleLostNetwork()
        }
    }

    private fun Network.handleAvailable() {
        if (this == connectivityManager.activeNetwork) {
            connectivityManager
                .getNetworkCapabilities(this)
                .handleNetworkCapabilitiesChanged()
        }
    }

    /**
     * Example: validated goes from false to true while metered also changes; all three flags
     * update and one notification fires. A change in only Wi-Fi or metered updates the flags
     * silently.
     */
    private fun NetworkCapabilities?.handleNetworkCapabilitiesChanged() {
        val oldIsValidated = isValidatedState
        updateState()
        if (isValidatedState != oldIsValidated) {
            notifyListenersAsync()
        }
    }

    private fun Network.handleLostNetwork() {
        if (connectivityManager.activeNetwork == this) {
            // The active network is gone, so there are no capabilities left
            (null as NetworkCapabilities?).handleNetworkCapabilitiesChanged()
        } else {
            // When another network is lost, state is recomputed from the active one; with no
            // active network, the lost network's own capabilities are the fallback.
            val activeNetwork = connectivityManager.activeNetwork ?: this
            connectivityManager.getNetworkCapabilities(activeNetwork).handleNetworkCapabilitiesChanged()
        }
    }

    /**
     * Checks the INTERNET and VALIDATED capabilities. No capabilities count as not validated.
     */
    private fun NetworkCapabilities?.hasValidatedCapability(): Boolean {
        return this != null &&
            hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    private fun NetworkCapabilities?.hasMeteredCapability(): Boolean {
        // Metered means NOT_METERED is absent; null capabilities count as not metered.
        return this != null && !hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
    }

    override fun isValidated(): Boolean {
        val capabilities = getActiveCapabilities()
        return if (capabilities != null) {
            capabilities.hasValidatedCapability()
        } else {
            isValidatedState
        }
    }

    override fun isMetered(): Boolean {
        val capabilities = getActiveCapabilities()
        return if (capabilities != null) {
            capabilities.hasMeteredCapability()
        } else {
            isMeteredState
        }
    }

    override fun isWifi(): Boolean {
        val capabilities = getActiveCapabilities()
        return if (capabilities != null) {
            capabilities.hasWifiTransport()
        } else {
            isWifiState
        }
    }

    override fun onStart() {
        // Seeding without notifying means listeners hear only later changes, not the starting
        // state.
        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork).updateState()
        // Transport types in one request are alternatives, so cellular or Wi-Fi networks that have
        // INTERNET both match.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        connectivityManager.registerNetworkCallback(request, networkCallback)
        connectivityManager.addDefaultNetworkActiveListener(onNetworkActiveListener)
    }

}
