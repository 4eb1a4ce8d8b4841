/*
 * Turns a CountryResult into Country, defaulting absent fields to empty or false.
 */
package app.dto

import com.fenrivex.model.common.data.Country

fun CountryResult.toCountry() =
    Country(
        iso = iso ?: "",
        name = name ?: "",
        isDefault = isDefault ?: false
    )
