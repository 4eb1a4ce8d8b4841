/*
 * Maps Country models into CountryItem view data, marking the first country flagged as default.
 */
package app.countries

import com.fenrivex.model.common.data.Country

/**
 * Null for an empty list or when no entry is flagged; with several flagged, the earliest wins.
 */
fun List<Country>.findDefaultCountry(): Country? {
    return firstOrNull { it.isDefault }
}

fun Country.toCountryItem(): CountryItem {
    return CountryItem(iso, name, isDefault)
}

fun List<Country>.toCountryViewData(): CountryViewData {
    return CountryViewData(
        defaultCountry = findDefaultCountry()?.toCountryItem(),
        items = this.map { it.toCountryItem() }
    )
}
