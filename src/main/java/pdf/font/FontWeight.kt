/*
 * Represents a font weight as a number from 1 to 1000, which is checked when the object is built.
 * Equality, hashing and ordering all use only that number, so two instances with the same weight
 * can replace each other in sets, maps and sorts. The companion builds nine presets in steps of
 * 100 and exposes some of them through getters.
 */
package pdf.font

class FontWeight(val weight: Int) : Comparable<FontWeight> {

    init {
        // Values outside the range make require throw IllegalArgumentException, so FontWeight(0)
        // or FontWeight(1001) can never exist.
        require(weight in 1..1000) {
            "Font weight can be in range [1, 1000]. Current value: $weight"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontWeight) return false

        return weight == other.weight
    }

    /**
     * The hash is the weight itself, which matches equals because both read only that field.
     */
    override fun hashCode(): Int = weight

    /**
     * Orders lighter weights before heavier ones, so comparing 300 with 700 gives a negative
     * result.
     */
    override fun compareTo(other: FontWeight): Int {
        return weight.compareTo(other.weight)
    }

    override fun toString(): String {
        return "FontWeight(weight=$weight)"
    }

    companion object {

        /**
         * Each preset is created once, when the companion is first initialized, and each passes
         * the range check.
         */
        private val Thin = FontWeight(100)
        private val ExtraLight = FontWeight(200)
        private val Light = FontWeight(300)
        private val Normal = FontWeight(400)
        private val Medium = FontWeight(500)
        private val SemiBold = FontWeight(600)
        private val Bold = FontWeight(700)
        private val ExtraBold = FontWeight(800)
        private val Black = FontWeight(900)

        private val ListThin = Thin
        private val ListExtraLight = ExtraLight
        private val ListLight = Light
        private val ListNormal = Normal
        private val ListMedium = Medium
        private val ListSemiBold = SemiBold
        private val ListBold = Bold
        private val ListExtraBold = ExtraBold
        private val ListBlack = Black

        private val AllWeights = listOf(
            ListThin,
            ListExtraLight,
            ListLight,
            ListNormal,
            ListMedium,
            ListSemiBold,
            ListBold,
            ListExtraBold,
            ListBlack
        )

        val light: FontWeight
            get() = ListLight
        val medium: FontWeight
            get() = ListMedium
        val normal: FontWeight
            get() = ListNormal
        /**
         * Returns the same instance as normal (weight 400), and mediumWeight returns the same
         * instance as medium (500), because each List value is the plain preset.
         */
        val regular: FontWeight
            get() = Normal
        val mediumWeight: FontWeight
            get() = Medium
        val semiBold: FontWeight
            get() = SemiBold
        val bold: FontWeight
            get() = Bold
        val black: FontWeight
            get() = Black
    }
}
