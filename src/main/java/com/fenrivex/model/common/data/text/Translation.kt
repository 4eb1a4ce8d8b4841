package com.fenrivex.model.common.data.text

import com.google.gson.annotations.SerializedName

/**
 * Container class for a translation of a certain string.
 *
 * @param default The text used if no [phone] or [tabletPortrait] text applies. An empty string is used if it is not set.
 * @param phone The text for phones, preferred over [default]
 * @param tabletPortrait The text for tablets in portrait orientation, preferred over [default]
 */
data class Translation(
    @SerializedName("default") val default: String?,
    @SerializedName("tabletportrait") val tabletPortrait: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("platform") val platform: String
) {
    /**
     * Returns the text fitting the current device and orientation.
     *
     * @param isTablet Indicates if app is currently running on a tablet
     * @param isTabletPortrait Indicates if app is running on a tablet in portrait orientation
     */
    fun text(isTablet: Boolean, isTabletPortrait: Boolean): String {
        // The order matters. Phones prefer phone text, and tablets in portrait prefer
        // tabletPortrait. An empty string falls through to the next case just like null.
        return when {
            !isTablet && !phone.isNullOrEmpty() -> phone
            // If default is null too, the result is "" and never null.
            isTabletPortrait && !tabletPortrait.isNullOrEmpty() -> tabletPortrait
            else -> default ?: ""
        }
    }
}
