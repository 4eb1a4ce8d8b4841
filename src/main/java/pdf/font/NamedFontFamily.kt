/*
 * Pairs a name with a family name, passes null to FontBase, and prints only fontFamilyName.
 */
package pdf.font

class NamedFontFamily(val name: String, private val fontFamilyName: String) :
    FontBase(null) {

    override fun toString(): String {
        return fontFamilyName
    }
}
