/*
 * Sealed, Serializable root type whose subclasses are the app's mode states.
 */
package app.util

import java.io.Serializable

sealed class AppMode : Serializable
