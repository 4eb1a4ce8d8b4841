/*
 * Declares an empty Serializable marker class with no state or behavior.
 */
package app.pdf.fragment

import java.io.Serializable

class PdfPlaceholder : Serializable
