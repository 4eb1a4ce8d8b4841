/*
 * Pairs the optional default country with the full list, comparing by value so instances built
 * from the same countries are equal.
 */
package app.countries

class CountryViewData(
    val defaultCountry: CountryItem?,
    val items: List<CountryItem>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CountryViewData) return false

        if (defaultCountry != other.defaultCountry) return false
        // List equality is order-sensitive, so the same countries in another order are unequal.
        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        // A null default hashes as 0.
        var result = defaultCountry?.hashCode() ?: 0
        result = 31 * result + items.hashCode()
        return result
    }

    override fun toString(): String {
        return "CountryViewData(default=$defaultCountry, items=$items)"
    }
}
