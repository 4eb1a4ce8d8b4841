/*
 * Wraps the plan lists in a Config and builds two fallback instances, one with fixed plan ids and
 * one from emptyPlans.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

data class Config(
    @SerializedName("plans")
    val plans: Plans,
)

internal fun defaultConfig(): Config {
    val free: List<String> = listOf("fenrivex_free")
    val candyland: List<String> = listOf("fenrivex_candyland")
    /**
     * The exclude list holds both ids, candyland first.
     */
    val both: List<String> = listOf("fenrivex_candyland", "fenrivex_free")

    return Config(
        plans = Plans(
            candyland = candyland,
            exclude = both,
            free = free,
        ),
    )
}

internal fun emptyConfig(): Config {
    return Config(emptyPlans())
}
