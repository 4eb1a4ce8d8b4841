/*
 * Singleton mode with no data, compared by identity.
 */
package app.util

object RestoredMode : AppMode()
