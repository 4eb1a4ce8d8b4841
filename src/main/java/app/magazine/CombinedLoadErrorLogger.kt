/*
 * Serves as a (Throwable) -> Unit callback that logs the combined publisher-and-similar load
 * failure's message.
 */
package app.magazine

import app.logging.Logger

object CombinedLoadErrorLogger : (Throwable) -> Unit {

  override fun invoke(it: Throwable) {
    logError(it)
  }

  fun logError(it: Throwable) {
    Logger.error("Publisher list data and similar magazine loading failed with error: ${it.localizedMessage}")
  }
}
