package com.fenrivex.model.common.data

/**
 * Signals a connectivity failure
 * @param throwable Throwable to be wrapped as ConnectivityError
 *
 */
open class ConnectivityError(val throwable: Throwable) : Error() {
    /**
     * Error() carries no message or cause, so the wrapped throwable appears only here.
     */
    override fun toString(): String {
        return "ConnectivityError(throwable=$throwable)"
    }
}
