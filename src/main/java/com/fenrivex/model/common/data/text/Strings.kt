package com.fenrivex.model.common.data.text

import com.google.gson.annotations.SerializedName

/**
 * Container class of string translations
 *
 * @param strings Map of keys to their [Translation]
 */
data class Strings(
    @SerializedName("strings") val strings: Map<String, Translation>,
)
