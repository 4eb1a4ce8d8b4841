/*
 * Process-wide singleton holding a flag that markStarted sets to true.
 */
package app.startup

import kotlin.jvm.JvmStatic

object StartupState {

    private val TAG: String? = StartupState::class.java.canonicalName

    private var started = false

    @JvmStatic
    fun markStarted() {
        started = true
    }
}
