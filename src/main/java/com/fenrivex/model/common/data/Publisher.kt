/*
 * Publisher record mapped by Gson to the JSON keys in SerializedName; every field but id defaults
 * to null.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

data class Publisher(
    @SerializedName("id") val id: Long,
    @SerializedName("firstname") val firstName: String? = null,
    @SerializedName("lastname") val lastName: String? = null,
    @SerializedName("company") val company: String? = null
)
