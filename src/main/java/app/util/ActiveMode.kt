/*
 * Singleton AppMode variant that carries no data, unlike the expired-edition mode.
 */
package app.util

object ActiveMode : AppMode()
