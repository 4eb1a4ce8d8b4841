/*
 * Models the states a download reports, with shared instances for Completed, Idle and both Initial
 * variants, while each Error wraps its own cause.
 */
package app.download

import java.io.IOException

sealed class DownloadState {

    /**
     * Compares by isActive, so a freshly built Initial equals the cached one with the same flag.
     */
    class Initial(val isActive: Boolean = false) : DownloadState() {

        override fun equals(other: Any?): Boolean {
            return this === other || other is Initial && isActive == other.isActive
        }

        override fun hashCode(): Int = isActive.hashCode()

        override fun toString(): String = "Initial(isActive=$isActive)"
    }

    /**
     * Idle and Completed keep identity equality, so two separately built instances are unequal;
     * compare with is or the companion instances.
     */
    class Idle : DownloadState()

    class Completed : DownloadState()

    data class Error(val throwable: Throwable) : DownloadState()

    companion object {

        val completed = Completed()
        val idle = Idle()
        val ioError = Error(IOException())

        private val initialActive = Initial(true)
        private val initialInactive = Initial(false)

        fun ofInitial(isActive: Boolean) = if (isActive) initialActive else initialInactive

        fun ofError(throwable: Throwable) = Error(throwable)
    }

}

/**
 * Accepts a null receiver, which yields false.
 */
fun DownloadState?.isInitialOrIdle(): Boolean {
    return this is DownloadState.Initial || this is DownloadState.Idle
}
