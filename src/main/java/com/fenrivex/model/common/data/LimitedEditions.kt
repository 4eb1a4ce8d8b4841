package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

/**
 *
 * @property expiresAt           when the limited editions expire
 * @property showCounter            whether a countdown is shown
 **/
data class LimitedEditions(
        @field:SerializedName("expiresAt") val expiresAt: String,
        @field:SerializedName("show_counter") val showCounter: Boolean? = false
)
