package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

/**
 * Cover image with its dimensions and url.
 */
data class CoverImage(
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int,
    @SerializedName("url")
    val url: String,
)
