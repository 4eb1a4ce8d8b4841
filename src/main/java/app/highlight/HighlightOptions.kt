/*
 * Declares an empty serializable type with no fields or behavior.
 */
package app.highlight

import java.io.Serializable

class HighlightOptions : Serializable {}
