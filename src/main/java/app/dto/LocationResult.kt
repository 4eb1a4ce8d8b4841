package app.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable; toLocation fills defaults.
 */
data class LocationResult(
    @SerializedName("id") val id: Long?,
    @SerializedName("country_iso") val countryIso: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("language") val language: String?,
    @SerializedName("region_1") val regionOne: String?,
    @SerializedName("region_2") val regionTwo: String?,
    @SerializedName("region_3") val regionThree: String?,
    @SerializedName("region_4") val regionFour: String?,
    @SerializedName("locality") val locality: String?,
    @SerializedName("zip") val zip: String?,
    @SerializedName("latitude") val latitude: Float?,
    @SerializedName("longitude") val longitude: Float?,
    @SerializedName("timezone") val timezone: String?,
    @SerializedName("utc") val utc: String?,
    @SerializedName("region_display_name") val regionDisplayName: String?,
)
