package gatekeeper

import java.util.concurrent.ConcurrentHashMap

/**
 * Caches gate keepers per app id.
 *
 * @property gateKeepers gate keepers of each app id, keyed by gate keeper name.
 */
class GateKeeperRegistry {

    /**
     * The outer map is keyed by app id and the inner map by gate keeper name.
     */
    private val gateKeepers: ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>> = ConcurrentHashMap()

    /**
     * Null when nothing was ever stored for the app id. Otherwise a snapshot list in no fixed
     * order.
     */
    fun getGateKeepers(appId: String): List<GateKeeper>? = gateKeepers[appId]?.values?.toList()

    fun putGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        // Replaces all previous entries of the app id at once. For duplicate names, the last one
        // in the list wins.
        gateKeepers[appId] = ConcurrentHashMap<String, GateKeeper>(gateKeeperList.associateBy { it.name })
    }
}
