/*
 * Groups three size-keyed strings that Gson fills from matching JSON keys.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

data class Directories(
    @SerializedName("small")
    val small: String,
    @SerializedName("medium")
    val medium: String,
    @SerializedName("large")
    val large: String
)

/**
 * Builds an instance with every field blank.
 */
fun emptyDirectories(): Directories = Directories("", "", "")
