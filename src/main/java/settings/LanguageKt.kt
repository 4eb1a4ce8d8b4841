/*
 * Adds a shortcut property that reports whether a language is German.
 */
package settings

val Language2.isGerman: Boolean
    get() = this@isGerman == Language2.GERMAN
