/*
 * Role parsed by Gson from the JSON keys name and guard_name.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

data class Role(
    @SerializedName("name") val name: String,
    @SerializedName("guard_name") val guardName: String
)
