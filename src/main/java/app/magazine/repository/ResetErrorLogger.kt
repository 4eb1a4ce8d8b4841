/*
 * Function object that forwards each throwable it receives to Logger.logError.
 */
package app.magazine.repository

import app.logging.Logger

internal object ResetErrorLogger : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        Logger.logError(e)
    }
}
