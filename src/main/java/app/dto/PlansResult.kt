package app.dto

import com.fenrivex.model.common.data.Plans
import com.google.gson.annotations.SerializedName

/**
 * The plan id lists of the config; a missing list maps to an empty one.
 */
data class PlansResult(
    @SerializedName("candyland") val candyland: List<String>?,
    @SerializedName("exclude") val exclude: List<String>?,
    @SerializedName("free") val free: List<String>?,
)

fun PlansResult.toPlans(): Plans = Plans(
    candyland = candyland ?: emptyList(),
    exclude = exclude ?: emptyList(),
    free = free ?: emptyList(),
)
