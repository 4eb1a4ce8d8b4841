/*
 * Holds two mutable delay values that every reader of this object shares.
 */
package pdfviewer

object DelayDefaults {
    var shortDelay = 750L
    var longDelay = 1000L
}
