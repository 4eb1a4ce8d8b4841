/*
 * Holds four sized cover images, each read by Gson from the JSON key matching its property name.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

data class Covers(
    @SerializedName("thumb")
    val thumb: CoverImage,
    @SerializedName("small")
    val small: CoverImage,
    @SerializedName("medium")
    val medium: CoverImage,
    @SerializedName("large")
    val large: CoverImage
)
