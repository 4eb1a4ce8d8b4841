/*
 * Gson model holding German and English string sets alongside a hash string.
 */
package com.fenrivex.model.common.data.text

import com.google.gson.annotations.SerializedName

data class Translations(
    @SerializedName("de") val de: Strings,
    @SerializedName("en") val en: Strings,
    @SerializedName("hash") val hash: String,
)
