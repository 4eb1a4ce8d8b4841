/*
 * Gson-decoded container for the follows, favorites and hidden_titles sections, each of which may
 * be null.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class LightLibraryListResult(
    @SerializedName("follows") val follows: LightLibraryResult?,
    @SerializedName("favorites") val favorites: LightLibraryResult?,
    @SerializedName("hidden_titles") val hiddenTitles: LightLibraryResult?,
)
