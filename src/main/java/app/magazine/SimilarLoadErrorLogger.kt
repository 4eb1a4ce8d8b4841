/*
 * Serves as a (Throwable) -> Unit callback that logs a similar-magazine load failure's message.
 */
package app.magazine

import app.logging.Logger

object SimilarLoadErrorLogger : (Throwable) -> Unit {

  override fun invoke(it: Throwable) {
    logError(it)
  }

  fun logError(it: Throwable) {
    Logger.error("Similar magazine loading failed with error: ${it.localizedMessage}")
  }
}
