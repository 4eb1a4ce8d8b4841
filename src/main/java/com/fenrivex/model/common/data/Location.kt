package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Information about a location
 *
 * @property id                 unique ID of the location
 * @property countryIso         ISO code of the country
 * @property country            display name
 * @property regionOne          first region level
 * @property regionTwo          second region level
 * @property regionThree        third region level
 * @property regionFour         fourth region level
 * @property locality           the location like a village, main city ...
 * @property zip                ZIP code
 * @property latitude           latitude
 * @property longitude          longitude
 * @property timeZone           time zone
 * @property utc                the matching utc
 * @property regionDisplayName  the long region display name
 * @property language           the matching language
 *
 **/
data class Location(
    @SerializedName("id") val id: Long,
    @SerializedName("country_iso") val countryIso: String?,
    @SerializedName("country") val country: String,
    @SerializedName("language") val language: String?,
    @SerializedName("region_1") val regionOne: String?,
    @SerializedName("region_2") val regionTwo: String?,
    @SerializedName("region_3") val regionThree: String?,
    @SerializedName("region_4") val regionFour: String?,
    @SerializedName("locality") val locality: String,
    @SerializedName("zip") val zip: String,
    @SerializedName("latitude") val latitude: Float,
    @SerializedName("longitude") val longitude: Float,
    @SerializedName("timezone") val timeZone: String?,
    @SerializedName("utc") val utc: String?,
    @SerializedName("region_display_name") val regionDisplayName: String
) : Serializable
