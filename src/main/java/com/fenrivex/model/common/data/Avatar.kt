/*
 * Serializable Gson model pairing a required name with an optional url.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Avatar(
    @SerializedName("name") val name: String,
    @SerializedName("url") val url: String?
) : Serializable
