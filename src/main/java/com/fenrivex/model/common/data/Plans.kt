/*
 * Holds three Gson-mapped lists of plan ids, with an all-empty factory and a check for whether an
 * id is in the exclude list.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

data class Plans(
    @SerializedName("candyland")
    val candyland: List<String>,
    @SerializedName("exclude")
    val exclude: List<String>,
    @SerializedName("free")
    val free: List<String>,
)

fun emptyPlans() = Plans(emptyList(), emptyList(), emptyList())

fun Plans.isPlanExcluded(planId: String): Boolean {
    /**
     * The match is exact and case-sensitive, and an empty exclude list, as emptyPlans gives,
     * returns false for every id.
     */
    return this.exclude.contains(planId)
}
