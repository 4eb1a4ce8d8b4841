/*
 * Open Error subclass that wraps a Throwable and prints it in toString.
 */
package com.fenrivex.model.common.data

open class ThrowableError(val throwable: Throwable) : Error() {
    override fun toString(): String = "ThrowableError(throwable=$throwable)"
}
