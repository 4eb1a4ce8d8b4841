/*
 * Gson-mapped id and name pair; the optional limited-edition data defaults to null when absent.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

data class NamedModel(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String,
    @SerializedName("limited_edition")
    val limitedEdition: LimitedEdition? = null
)
