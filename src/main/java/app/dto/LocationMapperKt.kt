/*
 * Maps a LocationResult onto Location. A null id becomes -1, and a null country, locality, zip or
 * display name becomes an empty string, while the other fields pass through unchanged.
 */
package app.dto

import com.fenrivex.model.common.data.Location

/**
 * Null latitude and longitude become -100F and -200F, values outside the ±90 and ±180 degree
 * coordinate ranges.
 */
fun LocationResult.toLocation(): Location {
    return Location(
        id = this.id ?: -1,
        countryIso = this.countryIso,
        country = this.country ?: "",
        language = this.language,
        regionOne = this.regionOne,
        regionTwo = this.regionTwo,
        regionThree = this.regionThree,
        regionFour = this.regionFour,
        locality = this.locality ?: "",
        zip = this.zip ?: "",
        latitude = this.latitude ?: -100F,
        longitude = this.longitude ?: -200F,
        timeZone = this.timezone,
        utc = this.utc,
        regionDisplayName = this.regionDisplayName ?: ""
    )
}
