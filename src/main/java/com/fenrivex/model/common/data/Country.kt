package com.fenrivex.model.common.data

import com.fenrivex.common.ValueNotFoundException
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 *  Country includes;
 *  @param[iso] to identify the country
 *  @param[name] country name
 *  @param[isDefault] whether this is the `default` country
 */
data class Country(
    @SerializedName("iso")
    val iso: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("default")
    val isDefault: Boolean,
) : Serializable

/**
 * Empty Country values
 */
internal fun emptyCountry(): Country {
    return Country(
        iso = "",
        name = "",
        isDefault = false,
    )
}

/**
 * Result by iso code if found
 * @throws [ValueNotFoundException]
 */
internal fun List<Country>.findByIso(isoCode: String): Country {
    // Matching is exact and case-sensitive. With duplicate ISO codes, the earliest entry wins.
    return this.firstOrNull { it.iso == isoCode }
        ?: throw ValueNotFoundException("Unable to find Country with provided ISO")
}

internal fun Country.isNotEmpty(): Boolean {
    // Both iso and name must be non-empty, so emptyCountry() counts as empty.
    return iso.isNotEmpty() && name.isNotEmpty()
}
