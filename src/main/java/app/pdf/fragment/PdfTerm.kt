/*
 * Holds a label's default string resource id plus optional text and resId that only this class can
 * set; equality and hashing consider defaultResId alone, ignoring text and resId.
 */
package app.pdf.fragment

import java.io.Serializable

class PdfTerm(val defaultResId: Int) : Serializable {
    var text: String? = null
        private set
    var resId: Int? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PdfTerm) return false

        if (defaultResId != other.defaultResId) return false

        return true
    }

    override fun hashCode(): Int {
        return defaultResId.hashCode()
    }

    override fun toString(): String {
        return "Term(defaultResId=" + defaultResId + ", text=" + text + ", resId=" + resId + ")"
    }
}
